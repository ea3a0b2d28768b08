/*
 * Full member profile that extends MemberBase with descriptive, contact, question and VIP fields.
 * It overrides getBodyType and getHeightFt to return its own fields, so BodyStats callers get real
 * values instead of MemberBase's empty strings. Two nested subclasses add a notice text or a
 * batch-hi alert flag. LocalCache persists one instance as JSON under the Profile key.
 */
package asian.naughtydate.cecommon.data;

import java.util.Date;
import java.util.List;

public class MemberProfile extends MemberBase {

	public String Labels[];
	public String[] Gifts;
    public int GiftsCount;
	public int BodyShowCount;
	public List<DataItem> BodyShowSummary;
	public Date Birthday;
	public int PrivatePhotosCount;
	public List<String> PrivatePhotos;
	public List<String> PrivatePhotosIcon;
	public int CharmValue;
    public int OnlineStatus;
	public String Description;
	public int ProfileRation;
	public byte VipLevel;
	public int GoldenCoins;
	
	public String Language;
	public String Recording;
	public String BodyType;
	public String Ethnicity;
	/**
	 * Drinking and Smoking start as empty strings, so they stay non-null unless something assigns
	 * null to them.
	 */
	public String Drinking = "";
	public String HairColor;
	public String EyeColor;
	public String HeightFt;
	public String Naken;
	public String Area;
	public String Faith;
	public String Education;
	public String Income;
	public String Work;
	public String Smoking = "";
	public String Child;
	public String ContactA;
	public String ContactB;
	public String ContactC;
	public String ContactOther;
	public String Questions;
	public String QuestionContent;
	public boolean CanSeePrivatePhoto;

	@Override
	public String getBodyType() {
		return BodyType;
	}

	@Override
	public String getHeightFt() {
		return HeightFt;
	}

	/**
	 * VipLevel is a signed byte, so levels 1 to 127 count as VIP while 0 or any negative value
	 * does not.
	 */
	public boolean isVip(){

		return VipLevel > 0;
	}

	/**
	 * Adds only a Notice string to the full profile.
	 */
	public static class MemberWithNotice extends MemberProfile{

		public String Notice;
	}
	
	public static class MemberWithBatchHi extends MemberProfile{

		public boolean ShowBatchHiAlert;
	}
}
