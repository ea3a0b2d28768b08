/*
 * One survey question with its category, title and choices, under Gson keys "1" to "4", plus
 * lookup of a choice by its id.
 */
package asian.naughtydate.cecommon.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurveyQuestion {

	@SerializedName("1")
	public long CategoryId;
	
	@SerializedName("2")
	public long QuestionId;
	
	@SerializedName("3")
	public String QuestionTitle;
	
	@SerializedName("4")
	public List<QuestionChoice> Choices;
	
	public QuestionChoice getQuestionChoice(long choiceId){
		
		// Returns the first choice whose id matches, or null when none does; a null Choices list
		// throws.
		for (QuestionChoice choice : Choices) {
			
			if (choice.ChoiceId == choiceId) {
				return choice;
			}
		}
		
		return null;
	}
}
