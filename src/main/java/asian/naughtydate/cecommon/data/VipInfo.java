/*
 * VIP level, charm value, coin balance and three VIP-related timestamps.
 */
package asian.naughtydate.cecommon.data;

import java.util.Date;

public class VipInfo {

	public int VipLevel;
	public int CharmValue;
	public int GoldenCoins;
	
	public Date TopVipTime;
	public Date MessageVipTime;
	public Date DiamondVipTime;
}
