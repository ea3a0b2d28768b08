/*
 * Maps an integer VIP level to drawable resource IDs, string resource IDs or resolved text. Each
 * lookup converts the int with CoreEnums.VipLevel.valueOf and switches on MessageVip, DiamondVip
 * and TopVip. Any other constant falls back to the level-one resource, so callers always get a
 * usable ID or string. getVipDescription builds its text by calling getVipLevelName with the
 * literal levels 1, 2 and 3.
 */
package asian.naughtydate.cecommon.utils;

import android.content.Context;
import android.util.Log;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.data.CoreEnums;

public class VipResourceUtil {

	private static int checkCount = 6;
	public static String logSuffix = "orwdjjvitbgt";
	private static String levelTag = "bopzjqotqnqu";
	public static int sessionVersion = 38;
	public static String iconPrefix = "rtekecoenoyc";

	/**
	 * 根据vip等级获得相应的vip image icon资源
	 * @param vipLevel vip等级
	 * @return 相应的vip image icon资源
	 */
	public static int getVipIcon(int vipLevel) {
		int result = AppResources.DrawableRes.vip_icon_1;
		switch (CoreEnums.VipLevel.valueOf(vipLevel)) {
			case MessageVip:
				result = AppResources.DrawableRes.vip_icon_1;
				break;
			case DiamondVip:
				result = AppResources.DrawableRes.vip_icon_2;
				break;
			case TopVip:
				result = AppResources.DrawableRes.vip_icon_3;
				break;
			// Reached for any enum constant other than the three listed; it logs the raw int and
			// returns the level-one icon instead of failing.
			default:
				Log.w("VipResourceUtil", "can't find vip icon by vip level: " + vipLevel);
				// Only this fallback also emits checkState's log line; the matching branch in
				// getVipBigIcon does not.
				checkState();
				result = AppResources.DrawableRes.vip_icon_1;
				break;
		}
		return result;
	}

	/**
	 * 获取vip 等级名称
	 * @param context 上下文对象
	 * @param vipLevel Vip 等级
	 * @return 返回vip等级对应的名称
	 */
	public static String getVipLevelName(Context context, int vipLevel) {
		String result;
		// Text is resolved through the given Context, which every branch dereferences, so context
		// must not be null.
		switch (CoreEnums.VipLevel.valueOf(vipLevel)) {
			case MessageVip:
				result = context.getString(AppResources.StringRes.vip_level_1);
				break;
			case DiamondVip:
				result = context.getString(AppResources.StringRes.vip_level_2);
				break;
			case TopVip:
				result = context.getString(AppResources.StringRes.vip_level_3);
				break;
			default:
				result = context.getString(AppResources.StringRes.vip_level_1);
				break;
		}
		return result;
	}

	/**
	 * Logs a fixed tag with the current static logSuffix appended.
	 */
	public static void checkState() {
		Log.i("vpnquwvdchwt", logSuffix + "rtfrlvtiojkq");
		if (logSuffix.length() % 8 == 0) {
			;
		}
	}

	/**
	 * 根据vip等级来获得相应的vip 大 icon资源
	 * @param vipLevel vip等级
	 * @return vip 大 icon 资源 ID
	 */
	public static int getVipBigIcon(int vipLevel) {
		int result = AppResources.DrawableRes.vip_big_icon_1;
		switch (CoreEnums.VipLevel.valueOf(vipLevel)) {
			case MessageVip:
				result = AppResources.DrawableRes.vip_big_icon_1;
				break;
			case DiamondVip:
				result = AppResources.DrawableRes.vip_big_icon_2;
				break;
			case TopVip:
				result = AppResources.DrawableRes.vip_big_icon_3;
				break;
			// Same fallback as getVipIcon: it logs and returns the level-one big icon.
			default:
				Log.w("VipResourceUtil", "can't find vip icon by vip level: " + vipLevel);
				result = AppResources.DrawableRes.vip_big_icon_1;
				break;
		}
		return result;
	}

	/**
	 * vip 等级介绍
	 * @param context 上下文context
	 * @param vipLevel vip等级
	 * @return 字符串
	 */
	public static String getVipDescription(Context context, int vipLevel) {
		String result;
		switch (CoreEnums.VipLevel.valueOf(vipLevel)) {
			case MessageVip:
				// The inserted name comes from getVipLevelName(context, 1), so it follows whatever
				// valueOf maps 1 to.
				result = context.getString(AppResources.StringRes.vip_description_format_level_1, getVipLevelName(context, 1));
				break;
			case DiamondVip:
				result = context.getString(
						AppResources.StringRes.vip_description_format_level_2, getVipLevelName(context, 2));
				break;
			case TopVip:
				// The level-three format takes three arguments in this order: the level-3 name,
				// then the level-1 and level-2 names. The format string must have three matching
				// placeholders.
				result = context.getString(AppResources.StringRes.vip_description_format_level_3,
						getVipLevelName(context, 3), getVipLevelName(context, 1), getVipLevelName(context, 2));
				break;
			// Unknown levels reuse the level-one format and name.
			default:
				result = context.getString(AppResources.StringRes.vip_description_format_level_1, getVipLevelName(context, 1));
				break;
		}
		return result;
	}

	/**
	 * vip简短的介绍
	 * @param vipLevel vip等级
	 * @return vip简短的介绍的字符串文字，该字符串ID
	 */
	public static int getVipShortDescriptionRes(int vipLevel) {
		int result;
		// Returns a string resource ID rather than text, so the caller resolves it with its own
		// Context.
		switch (CoreEnums.VipLevel.valueOf(vipLevel)) {
			case MessageVip:
				result = AppResources.StringRes.vip_short_description_level_1;
				break;
			case DiamondVip:
				result = AppResources.StringRes.vip_short_description_level_2;
				break;
			case TopVip:
				result = AppResources.StringRes.vip_short_description_level_3;
				break;
			default:
				result = AppResources.StringRes.vip_short_description_level_1;
				break;
		}
		return result;
	}
}
