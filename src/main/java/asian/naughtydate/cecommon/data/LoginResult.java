/*
 * Login reply: the signed-in member's profile and the list of areas.
 */
package asian.naughtydate.cecommon.data;

import java.util.List;

public class LoginResult {

    public MemberProfile.MemberWithBatchHi Member;
    public List<AreaInfo> Area;
}
