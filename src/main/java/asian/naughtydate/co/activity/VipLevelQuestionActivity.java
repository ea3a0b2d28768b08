/*
 * When the base question screen reports that VIP is needed, opens VipActivity limited to diamond
 * and top levels, so it loads two products instead of its default three.
 */
package asian.naughtydate.co.activity;

import android.content.Intent;

import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.ui.activity.question.MultiQuestionActivity;

public class VipLevelQuestionActivity extends MultiQuestionActivity {
    @Override
    protected void onVipRequired() {
        Intent intent = new Intent(this, VipActivity.class);
        intent.putExtra("Levels", new int[] {CoreEnums.VipLevel.DiamondVip.val(), CoreEnums.VipLevel.TopVip.val()});
        startActivity(intent);
    }
}
