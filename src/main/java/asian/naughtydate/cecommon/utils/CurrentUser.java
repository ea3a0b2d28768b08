package asian.naughtydate.cecommon.utils;

import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The signed-in member, as LocalCache holds it.
 */
public class CurrentUser {

    public static MemberProfile getUser() {
        return LocalCache.getInstance().getProfile();
    }

    /** 0 while nobody has signed in. */
    public static long getUserId() {
        Long userId = LocalCache.getInstance().getUserId();
        return userId == null ? 0 : userId;
    }

    public static CoreEnums.Gender getGender() {
        return CoreEnums.Gender.valueOf(getUser().Gender);
    }

    public static CoreEnums.VipLevel getVipLevel() {
        return CoreEnums.VipLevel.valueOf(getUser().VipLevel);
    }

    public static boolean isVip() {
        return getUser().isVip();
    }

    /** Head icon options for the members the user is shown: those of the other gender. */
    public static DisplayImageOptions getDisplayOption() {
        return ImageOptions.forGender(getGender() == CoreEnums.Gender.Male
                ? CoreEnums.Gender.Female : CoreEnums.Gender.Male);
    }
}
