/*
 * Profile edit screen that reuses BodyShowEditActivity but leaves the title bar hook empty, so no
 * title bar settings are applied here.
 */
package asian.naughtydate.co.activity;

import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.ui.activity.profile.BodyShowEditActivity;

public class ProfileNoTitleBarActivity extends BodyShowEditActivity {

    @Override
    protected void configureTitleBar(TitleBarView titleBar) {

    }
}
