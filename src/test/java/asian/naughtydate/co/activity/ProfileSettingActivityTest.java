/*
 * Checks the settings screen reached from the fourth bottom tab, and the log-out flow. Each test
 * starts from a freshly registered, logged-in male account. One test walks from MainActivity's
 * profile tab to the settings line, then checks which activity each settings row starts. The other
 * cancels and then confirms the log-out dialog, checking the logout flag, the restart intent and
 * its flags. It then starts RouterActivity to show that a logged-out device routes to register.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.ui.activity.BlacklistActivity;
import asian.naughtydate.cecommon.ui.activity.setting.TermActivity;
import asian.naughtydate.co.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J35 settings (from tab 4) and J38 log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 29));
    }

    /**
     * Removes the started intent from the queue, so consecutive calls each see only their own
     * row's intent. It throws a NullPointerException if the row started nothing.
     */
    private static String opened(ProfileSettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.f_bottom_select_4).performClick();
        // Idling the main looper lets the tab's fragment finish attaching, so the profile-setting
        // line exists before it is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.f_fragment_my_profile_setting_line).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileSettingActivity.class.getName(), open.getComponent().getClassName());

        // Built from the captured intent, so the settings screen receives exactly what
        // MainActivity sent.
        ProfileSettingActivity settings = Robolectric.buildActivity(ProfileSettingActivity.class, open).setup().get();
        assertEquals(SettingActivity.class.getName(), opened(settings, AppResources.IdRes.f_activity_setting_modify_password));
        assertEquals(TermActivity.class.getName(), opened(settings, AppResources.IdRes.f_activity_setting_about));
        assertEquals(BlacklistActivity.class.getName(), opened(settings, AppResources.IdRes.f_activity_setting_block_line));
    }

    @Test
    public void logOutRestartsOnEntryAndTheNextStartSkipsAutoLogin() throws Exception {
        ProfileSettingActivity settings = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
        settings.findViewById(AppResources.IdRes.f_activity_setting_exit_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must leave both the logout flag and the screen unchanged.
        dialog.findViewById(AppResources.IdRes.dialog_exit_cancel).performClick();
        assertFalse(LocalCache.getInstance().isLogout());
        assertFalse(settings.isFinishing());

        settings.findViewById(AppResources.IdRes.f_activity_setting_exit_login).performClick();
        // Looked up again because the second click shows a new dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(AppResources.IdRes.dialog_exit_confirm).performClick();
        assertTrue(LocalCache.getInstance().isLogout());
        assertTrue(settings.isFinishing());
        Intent entry = shadowOf(settings).getNextStartedActivity();
        assertEquals(EntryChoiceActivity.class.getName(), entry.getComponent().getClassName());
        assertTrue(entry.getBooleanExtra("FromExit", false));
        // Compared for equality, so any extra flag fails. NEW_TASK together with CLEAR_TASK clears
        // the back stack when the entry screen starts.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, entry.getFlags());

        // The router finishes after asynchronous work, so the test waits. With the logout flag
        // set, it opens RegisterActivity instead of signing in with the saved account.
        final RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return router.isFinishing();
            }
        });
        assertEquals(RegisterActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }
}
