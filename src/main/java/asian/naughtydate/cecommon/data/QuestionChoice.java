/*
 * One answer choice of a survey question, with short and full text, written by Gson under keys "1"
 * to "4".
 */
package asian.naughtydate.cecommon.data;

import com.google.gson.annotations.SerializedName;

public class QuestionChoice {

	@SerializedName("1")
	public long QuestionId;

	@SerializedName("2")
	public long ChoiceId;
	
	@SerializedName("3")
	public String ShortChoiceContent;
	
	@SerializedName("4")
	public String FullChoiceContent;
}
