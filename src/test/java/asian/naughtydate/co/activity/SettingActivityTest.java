/*
 * Tests the password-change screen, each test with a freshly registered male account logged in.
 * submit builds a new screen, fills the new and confirm fields and presses confirm. text reads a
 * view's text, and logsIn tries a real login against the stub server and reports whether it
 * produced a result. The tests cover a successful change, local rejection of a short or mismatched
 * password before anything is sent, and a server refusal when the cached current password is
 * wrong.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.LoginResult;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.UserRequests;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J36: change the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private RegisterResult account;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
        account = TestSupport.register(CoreEnums.Gender.Male, 33);
        TestSupport.logIn(account);
    }

    private static SettingActivity submit(String password, String confirm) {
        // A new activity per call, so each submission starts from empty fields and a clear tip.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditText) activity.findViewById(AppResources.IdRes.modify_act_input_new_pwd)).setText(password);
        ((EditText) activity.findViewById(AppResources.IdRes.modify_act_confirm_new_pwd)).setText(confirm);
        activity.findViewById(AppResources.IdRes.modify_act_pwd_config_btn).performClick();
        return activity;
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean logsIn(long id, String password) throws Exception {
        TestSupport.Result<LoginResult> login = new TestSupport.Result<>();
        UserRequests.login(id, password, login, null);
        // await blocks until the callback arrives; a refused login leaves value null.
        return login.await().value != null;
    }

    @Test
    public void newPasswordIsSavedAndOnlyItLogsIn() throws Exception {
        final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The screen shows the id and current password read from the cache.
        assertEquals(String.valueOf(account.id), text(activity, AppResources.IdRes.f_activity_modify_password_user_id));
        assertEquals(account.password, text(activity, AppResources.IdRes.f_activity_modify_password_current_password));
        ((EditText) activity.findViewById(AppResources.IdRes.modify_act_input_new_pwd)).setText("secret77");
        ((EditText) activity.findViewById(AppResources.IdRes.modify_act_confirm_new_pwd)).setText("secret77");
        activity.findViewById(AppResources.IdRes.modify_act_pwd_config_btn).performClick();
        // The screen finishes only once the change is accepted, so the asserts below see the saved
        // result.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("secret77", LocalCache.getInstance().getPassword());
        assertEquals(activity.getString(AppResources.StringRes.iedykowtlhdy), ShadowToast.getTextOfLatestToast());
        // The old password must stop working and the new one must start working.
        assertFalse(logsIn(account.id, account.password));
        assertTrue(logsIn(account.id, "secret77"));
    }

    @Test
    public void shortOrUnconfirmedPasswordShowsTheTipAndSendsNothing() throws Exception {
        // Five characters fail the length check. The second case has six characters but a
        // differing confirmation, and each failure shows its own tip.
        SettingActivity activity = submit("abc12", "abc12");
        assertEquals(activity.getString(AppResources.StringRes.lhckvbvyevjy), text(activity, AppResources.IdRes.modify_act_pwd_error_tip));
        activity = submit("abc123", "abc124");
        assertEquals(activity.getString(AppResources.StringRes.zpjhwfurcxda), text(activity, AppResources.IdRes.modify_act_pwd_error_tip));
        // Neither case reached the server: the old password still logs in and the cache is
        // unchanged.
        assertTrue(logsIn(account.id, account.password));
        assertEquals(account.password, LocalCache.getInstance().getPassword());
    }

    @Test
    public void wrongCachedPasswordShowsTheServersMessage() throws Exception {
        // A cached current password the server doesn't accept makes it refuse the change, and its
        // reply is shown in a dialog.
        LocalCache.getInstance().setPassword("not-mine");
        final SettingActivity activity = submit("secret77", "secret77");
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Matching the title keeps an unrelated earlier dialog from ending the wait.
                return dialog != null && shadowOf(dialog).getTitle().toString().equals(activity.getString(AppResources.StringRes.rqdasslnlnwv));
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
        // A refusal changes nothing: the screen stays open, the cache keeps its value, and the
        // original password still logs in.
        assertFalse(activity.isFinishing());
        assertEquals("not-mine", LocalCache.getInstance().getPassword());
        assertTrue(logsIn(account.id, account.password));
    }
}
