/*
 * Versioned, culture-tagged survey definition holding categories and questions under Gson keys "1"
 * to "4". A question belongs to a category when their CategoryId values match.
 */
package asian.naughtydate.cecommon.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuestionSet {

	@SerializedName("1")
	public int Version;
	
	@SerializedName("2")
	public String Culture;
	
	@SerializedName("3")
	public List<QuestionCategory> Categories; // Survey组别
	
	@SerializedName("4")
	public List<SurveyQuestion> Questions;
	
	/**
	 * Filters Questions down to one category.
	 */
	public List<SurveyQuestion> getQuestionsByCategoryId(QuestionCategory category){
		
		List<SurveyQuestion> questions = new ArrayList<SurveyQuestion>();
		
		// Linear scan that keeps the original order. A category with no questions gives an empty
		// list, and a null Questions list or null category throws.
		for (SurveyQuestion surveyQuetion : Questions) {
			
			if (category.CategoryId == surveyQuetion.CategoryId) {
				questions.add(surveyQuetion);
			}
		}
		
		return questions;
	}
}
