/*
 * Survey category with id, name and icon, written by Gson under keys "1" to "3".
 */
package asian.naughtydate.cecommon.data;

import com.google.gson.annotations.SerializedName;

public class QuestionCategory {

	@SerializedName("1")
	public long CategoryId;

	@SerializedName("2")
	public String CategoryName;
	
	@SerializedName("3")
	public String CategoryIcon;
}
