/*
 * Basic member fields behind the BodyStats interface. Height and weight come from the fields, but
 * body type and feet height return empty strings here. MemberProfile overrides those two getters
 * with real values.
 */
package asian.naughtydate.cecommon.data;

public class MemberBase implements BodyStats{

	public long Id;
	public String Name;
	public int Age;
	public String Constellation;
	public byte Gender;
	public int Height;
	public int Weight;
	public String IconUrl;
	public String BigIconUrl;

	@Override
	public String getBodyType() {
		// Fixed empty string, so callers never receive null from a plain MemberBase.
		return "";
	}

	@Override
	public int getHeight() {

		return Height;
	}

	@Override
	public String getHeightFt() {
		return "";
	}

	@Override
	public int getWeight() {
		return Weight;
	}
}
