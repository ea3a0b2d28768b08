/*
 * One survey answer, a question id plus the chosen choice id, written by Gson under keys "1" and
 * "2"; AnswerSubmit carries a list of these.
 */
package asian.naughtydate.cecommon.data;

import com.google.gson.annotations.SerializedName;

public class QuestionAnswer {

	public QuestionAnswer(){
		
	}
	
	public QuestionAnswer(long questionId, long answerChoiceId) {
		
		this.QuestionId = questionId;
		this.AnswerChoiceId = answerChoiceId;
	}
	
	@SerializedName("1")
	public long QuestionId;
	
	@SerializedName("2")
	public long AnswerChoiceId;
}
