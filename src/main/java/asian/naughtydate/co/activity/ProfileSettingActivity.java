/*
 * Fills in the hooks of the base settings screen: it keeps the default title bar, names
 * EntryChoiceActivity as the target activity, opens SettingActivity for the password entry, and
 * opens TermActivity for the about entry.
 */
package asian.naughtydate.co.activity;

import android.content.Intent;

import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.ui.activity.setting.BaseSettingActivity;
import asian.naughtydate.cecommon.ui.activity.setting.TermActivity;

public class ProfileSettingActivity extends BaseSettingActivity {

    @Override
    protected void setupTitleBar(TitleBarView titleBarView) {
        // The default title bar is used unchanged.
    }

    @Override
    protected Class<?> getTargetActivity() {
        return EntryChoiceActivity.class;
    }

    @Override
    protected void openModifyPassword() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void openAbout() {
        Intent intent = new Intent(this, TermActivity.class);
        startActivity(intent);
    }
}
