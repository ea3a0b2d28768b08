/*
 * Private-photo screen whose title-bar setup is overridden with an empty body, so the base
 * initTitleBar code does not run.
 */
package asian.naughtydate.co.activity;

import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.ui.activity.profile.PrivatePhotoActivity;

public class TitleBarActivity extends PrivatePhotoActivity {

    @Override
    protected void initTitleBar(TitleBarView headView) {
        // Keeps the default title bar.
    }
}
