/*
 * Fills in the two navigation hooks of BaseMemberAdapter. A member click opens UserDetailActivity
 * with the member's Id under MemberId, and the premium-required hook opens VipActivity with no
 * extras. BaseMemberAdapter decides when each hook runs.
 */
package asian.naughtydate.co.adapter;

import android.content.Intent;

import asian.naughtydate.cecommon.adapter.BaseMemberAdapter;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.co.activity.UserDetailActivity;
import asian.naughtydate.co.activity.VipActivity;

public class MemberCardAdapter extends BaseMemberAdapter {

    public MemberCardAdapter(BaseActivity activity, MemberProfile member) {
        super(activity, member);
    }

    @Override
    protected void onMemberClicked(MemberProfile member) {
        Intent intent = new Intent(activity, UserDetailActivity.class);
        intent.putExtra("MemberId", member.Id);
        activity.startActivity(intent);
    }

    @Override
    protected void onPremiumRequired() {
        Intent intent = new Intent(activity, VipActivity.class);
        activity.startActivity(intent);
    }
}
