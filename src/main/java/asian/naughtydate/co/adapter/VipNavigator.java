/*
 * Gives the shared visitor list its screens. onDeleteItem opens UserDetailActivity for the given
 * user id and waits for a result. onPremiumRequired opens VipActivity with the DiamondVip and
 * TopVip levels.
 */
package asian.naughtydate.co.adapter;

import android.content.Intent;

import asian.naughtydate.cecommon.adapter.VisitorHmAdapter;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.co.activity.UserDetailActivity;
import asian.naughtydate.co.activity.VipActivity;

public class VipNavigator extends VisitorHmAdapter {

    public VipNavigator(BaseActivity activity, CoreEnums.MessageBehaviorType messageBehaviorType) {
        super(activity, messageBehaviorType);
    }

    @Override
    protected void onDeleteItem(long userId) {

        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("MemberId", userId);
        // The result comes back to the hosting activity's onActivityResult, which must check for
        // request code 1.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onPremiumRequired() {

        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("Levels", new int[]{
                CoreEnums.VipLevel.DiamondVip.val(),
                CoreEnums.VipLevel.TopVip.val(),
        });
        // Started from the context with no result expected, unlike the detail screen above.
        context.startActivity(intent);
    }
}
