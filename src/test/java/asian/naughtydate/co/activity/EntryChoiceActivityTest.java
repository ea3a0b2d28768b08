/*
 * Robolectric tests of the login screen against a stub server, with the cache cleared and no one
 * logged in before each test. open builds the screen with the FromExit extra set as given. logIn
 * types an id and password and taps the button whose text is "Log in", which findByText locates.
 * The tests cover a successful login that replaces another user's local data, two rejected inputs,
 * and the route to registration.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J3: log in with id and password on the login screen, its error paths, and the way back to registration. */
@RunWith(RobolectricTestRunner.class)
public class EntryChoiceActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
    }

    private static EntryChoiceActivity open(boolean fromExit) {
        // The FromExit extra decides what the title bar's left area does; the tests only check
        // that with FromExit true it opens registration.
        Intent intent = new Intent().putExtra("FromExit", fromExit);
        return Robolectric.buildActivity(EntryChoiceActivity.class, intent).setup().get();
    }

    private static void logIn(Activity activity, String id, String password) {
        ((EditText) activity.findViewById(AppResources.IdRes.f_activity_login_id)).setText(id);
        ((EditText) activity.findViewById(AppResources.IdRes.f_activity_login_password)).setText(password);
        // The button is found by its visible text and not by an id.
        findByText(activity.findViewById(android.R.id.content), "Log in").performClick();
    }

    /**
     * Depth-first, pre-order search. It returns the first TextView, or a subclass such as a
     * Button, whose whole text equals the given string, and null when no view in the tree matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loginSavesAccountClosesLoginScreensAndOpensMain() throws Exception {
        final RegisterResult account = TestSupport.register(CoreEnums.Gender.Female, 31);
        // another user's data is on the device
        RegisterResult previous = TestSupport.register(CoreEnums.Gender.Male, 40);
        TestSupport.logIn(previous);
        HashMap<String, String> condition = new HashMap<>();
        condition.put("age", "20-30");
        LocalCache.getInstance().setChooseLoverCondition(condition);

        // An older login screen opened with FromExit true must also finish once the newer one logs
        // in.
        final EntryChoiceActivity older = open(true);
        final EntryChoiceActivity activity = open(false);
        // The id field is prefilled with the last logged-in user's id, which is then replaced
        // before logging in.
        assertEquals(String.valueOf(previous.id),
                ((EditText) activity.findViewById(AppResources.IdRes.f_activity_login_id)).getText().toString());
        logIn(activity, String.valueOf(account.id), account.password);

        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(older.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(account.id, (long) LocalCache.getInstance().getUserId());
        assertEquals(account.password, LocalCache.getInstance().getPassword());
        assertEquals(account.id, LocalCache.getInstance().getProfile().Id);
        // The area info must have been loaded, and the previous user's partner condition must have
        // been dropped along with the rest of their data.
        assertFalse(LocalCache.getInstance().getAreaInfo().isEmpty());
        assertNull(LocalCache.getInstance().getChooseLoverCondition());
    }

    @Test
    public void badIdAndWrongPasswordStayOnLogin() throws Exception {
        RegisterResult account = TestSupport.register(CoreEnums.Gender.Male, 33);
        final EntryChoiceActivity activity = open(false);

        // "abc" is refused before any request is sent; idling the main looper lets the posted
        // toast appear.
        logIn(activity, "abc", account.password);
        ShadowLooper.idleMainLooper();
        assertEquals("Id error", ShadowToast.getTextOfLatestToast());

        // A right id with a wrong password is refused by the server, so its message appears
        // asynchronously as a view in the window's decor, found by its text.
        logIn(activity, String.valueOf(account.id), account.password + "x");
        final String snack = activity.getString(AppResources.StringRes.pjcmynepneth);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findByText(activity.getWindow().getDecorView(), snack) != null;
            }
        });
        // After the refusal, nothing is stored and no screen is started.
        assertFalse(activity.isFinishing());
        assertNull(LocalCache.getInstance().getUserId());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fromExitTitleBarLeftOpensRegister() {
        EntryChoiceActivity activity = open(true);
        TitleBarView titleBar = activity.findViewById(AppResources.IdRes.f_login_activity_title_bar_view);
        // With FromExit true, the left area of the title bar closes login and opens registration.
        titleBar.getLeftAreaView().performClick();
        assertTrue(activity.isFinishing());
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
