/*
 * Sends the user to one of three screens, depending on which base-class callback fires: the main
 * screen with the batch say-hi flag, registration when not logged in, or the entry-choice screen
 * marked "FromExit" when loading fails. Each path adds new-task and clear-top flags and finishes
 * the router, so it is not left in the back stack.
 */
package asian.naughtydate.co.activity;

import android.content.Intent;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.ui.activity.BaseMemberActivity;

/**
 * Router that forwards to the next screen.
 */
public class RouterActivity extends BaseMemberActivity {
    @Override
    protected void showBatchHiAlert(boolean showBatchHiAlert) {
        Intent intent = new Intent(RouterActivity.this, MainActivity.class);
        intent.putExtra("ShowBatchAlertSayHi", showBatchHiAlert);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNotLoggedIn() {
        Intent intent = new Intent(RouterActivity.this, RegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onLoadFailed() {
        Intent intent = new Intent(RouterActivity.this, EntryChoiceActivity.class);
        intent.putExtra("FromExit", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public CoreEnums.AppVersion getAppVersion() {
        // Sets the pay way as a side effect every time the version is requested.
        DatingApplication.getInstance().setPayWay(CoreEnums.PayWay.GooglePay);
        return CoreEnums.AppVersion.Version_F;
    }

}
