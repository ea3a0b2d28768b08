/*
 * Customizes the shared chat screen for this app. Member cards come from MemberCardAdapter, a
 * message content type event opens the VIP screen, and the VIP level question screen is started
 * for a result under the inherited vipRequestCode.
 */
package asian.naughtydate.co.activity;

import android.content.Intent;

import asian.naughtydate.cecommon.adapter.BaseMemberAdapter;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.ui.activity.heartmove.BaseChatActivity;
import asian.naughtydate.co.adapter.MemberCardAdapter;

public class ChatActivity extends BaseChatActivity
{
    @Override
    protected BaseMemberAdapter createMemberAdapter(BaseActivity activity, MemberProfile profile)
    {
        return new MemberCardAdapter(activity, profile);
    }

    @Override
    protected void onMessageContentType(CoreEnums.MessageContentType messageContentType)
    {
        // The content type argument is not examined, so every type leads to the same VIP screen.
        openActivity(VipActivity.class);
    }

    @Override
    protected void openVipLevelQuestion()
    {
        Intent intent = new Intent(this, VipLevelQuestionActivity.class);
        // The reply returns through onActivityResult with vipRequestCode as its request code.
        startActivityForResult(intent, vipRequestCode);
    }
}
