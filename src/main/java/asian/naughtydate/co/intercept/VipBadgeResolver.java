/*
 * Maps a VIP level and a rank to a badge drawable id, using a fixed table indexed by rank plus a
 * separate image for rank 2 at the top VIP level.
 */
package asian.naughtydate.co.intercept;

import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.co.R;

public class VipBadgeResolver {

    private static String decoyTextA = "atwvykknqjhf";
    private static String decoyTextB = "lquuesuavvnv";
    public static int baseRank = 70;
    private static String decoyTextC = "peirhpspqefq";
    public static String labelKey = "hatmusduomqw";
    private static String decoyTextD = "epamyrjjsejx";
    private static int decoyRankOffset = 60;
    public static int offsetValue = 57;
    private static int decoyRankBase = 65;

    /**
     * The index is the rank: 0 holds no drawable, and ranks 1 to 3 map to month icons 3, 2 and 1
     * in reverse.
     */
    private static final int[] badgeIcons = new int[4];

    static {
        badgeIcons[0] = 0;
        badgeIcons[1] = R.drawable.f_fragment_buy_vip_member_month_icon_3;
        badgeIcons[2] = R.drawable.f_fragment_buy_vip_member_month_icon_2;
        badgeIcons[3] = R.drawable.f_fragment_buy_vip_member_month_icon_1;
    }

    /**
     * vipLevel matters only for top VIP at rank 2; every other case reads the table, so rank must
     * be 0 to 3 or the lookup throws.
     */
    public static int getBadgeResource(int vipLevel, int rank) {
        if (vipLevel == CoreEnums.VipLevel.TopVip.val() && rank == 2) return R.drawable.hyajalrgaiux;
        return badgeIcons[rank];
    }
}
