/*
 * Registration reply: the new account's id and password, the member profile and the areas.
 */
package asian.naughtydate.cecommon.data;

import java.util.List;

public class RegisterResult {

    public long id;
    public String password;
    public MemberProfile.MemberWithBatchHi Member;
    public List<AreaInfo> Area;
}
