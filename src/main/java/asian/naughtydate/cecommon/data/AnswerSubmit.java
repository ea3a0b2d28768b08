/*
 * Gson payload that pairs a content string with the chosen answers, written under the short keys
 * "1" and "2" instead of the field names.
 */
package asian.naughtydate.cecommon.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnswerSubmit {

	public AnswerSubmit(){
		
	}
	
	public AnswerSubmit(String answerCheckContent, List<QuestionAnswer> questions) {
		this.Content = answerCheckContent;
		this.Questions = questions;
	}
	
	@SerializedName("1")
	public String Content;
	
	@SerializedName("2")
	public List<QuestionAnswer> Questions;
}
