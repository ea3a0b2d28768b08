/*
 * Login entry screen: after the inherited login flow reports a choice, choice 2 opens registration
 * and choice 3 opens the main screen.
 */
package asian.naughtydate.co.activity;

import asian.naughtydate.cecommon.activity.BaseLoginActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;

public class EntryChoiceActivity extends BaseLoginActivity
{

	@Override
	protected void setupTitleBar(TitleBarView titleBar) {

	}

	@Override
	protected void afterLogin(int choice) {
        switch (choice)
        {
            case 2:
                openActivity(RegisterActivity.class);
                break;
            case 3:
                openActivity(MainActivity.class);
                break;
            // Any other choice value leaves the user on this screen.
            default:
                break;
        }
	}
}
