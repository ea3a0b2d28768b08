/*
 * Checks where the launcher activity sends the user. With an empty cache it opens register; with a
 * saved id and the right password it logs in and opens main; with a wrong saved password it opens
 * the entry screen. route builds the activity, waits until it has both started another activity
 * and is finishing, and then returns and dequeues that intent.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J1: the launcher routes to register, to the main screen after a saved login, or to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
    }

    private Intent route() throws Exception {
        final RouterActivity activity = Robolectric.buildActivity(RouterActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are required, so the returned intent is the router's final
                // choice and not something seen while it is still working.
                return shadow.peekNextStartedActivity() != null && activity.isFinishing();
            }
        });
        return shadow.getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensRegister() throws Exception {
        assertEquals(RegisterActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void savedAccountLogsInAndOpensMain() throws Exception {
        RegisterResult account = TestSupport.register(CoreEnums.Gender.Male, 28);
        // Saving an id and password without logging in mimics a returning device.
        LocalCache.getInstance().setUserId(account.id);
        LocalCache.getInstance().setPassword(account.password);

        Intent next = route();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("ShowBatchAlertSayHi"));
        // The profile cached by the router's login must belong to this account.
        assertEquals(account.id, LocalCache.getInstance().getProfile().Id);
    }

    @Test
    public void wrongSavedPasswordOpensLogin() throws Exception {
        RegisterResult account = TestSupport.register(CoreEnums.Gender.Male, 28);
        LocalCache.getInstance().setUserId(account.id);
        // A wrong password makes the router's login fail, so it falls back to the entry screen
        // with FromExit set.
        LocalCache.getInstance().setPassword("wrong");

        Intent next = route();
        assertEquals(EntryChoiceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FromExit", false));
    }
}
