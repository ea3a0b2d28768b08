/*
 * Exercises the registration screen against the stub server. The first test seeds a previous
 * user's login, a saved filter choice, stale files in each cache, files and preferences location,
 * and a chat database. It then registers by dragging the age wheel, ticking the terms box and
 * tapping male. It checks that the old data is gone, that the new account is saved, and that its
 * age and gender reached the server. The other two tests check that nothing is sent without the
 * terms box, and that a network failure leaves no account and opens no screen.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.LoginResult;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.FileCache;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.co.R;

import com.squareup.okhttp.Interceptor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J2: register on a fresh install (age wheel, terms, gender), and the terms check. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
    }

    /** Drags the wheel up by the given number of rows, as a finger would. */
    private static void dragWheel(View wheel, int rows) {
        // Row height in pixels: 20 scaled units doubled, converted with the display's
        // scaledDensity. Each move step shifts the finger by exactly this much.
        float row = wheel.getResources().getDisplayMetrics().scaledDensity * 20 * 2;
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        // All events share one time value. The finger starts mid-wheel, moves up one row per step,
        // and ACTION_UP lands where the last move ended.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= rows; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - i * row, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    @Test
    public void registerWipesOldDataSavesAccountAndOpensMain() throws Exception {
        // a previous user's data on the device
        RegisterResult previous = TestSupport.register(CoreEnums.Gender.Female, 35);
        // Logging in the previous user creates its dating_<id> chat database, whose removal is
        // checked below.
        TestSupport.logIn(previous);
        HashMap<String, String> condition = new HashMap<>();
        condition.put("age", "20-30");
        LocalCache.getInstance().setChooseLoverCondition(condition);
        Context context = RuntimeEnvironment.getApplication();
        // One stale file in the cache dir, the object cache dir, the files dir and the
        // shared-preferences location. createNewFile returns false if a file already exists, which
        // fails the test.
        File[] stale = {new File(context.getCacheDir(), "stale"), new File(FileCache.getObjectCacheDir(), "stale"),
                new File(context.getFilesDir(), "stale"), context.getSharedPreferencesPath("stale")};
        for (File file : stale) {
            assertTrue(file.createNewFile());
        }
        File previousChats = context.getDatabasePath("dating_" + previous.id);
        assertTrue(previousChats.exists());

        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Three rows up. Since the server check below expects 23, the wheel must start at 20.
        dragWheel(activity.findViewById(R.id.register_wheelview_age_selector), 3);
        ((CheckBox) activity.findViewById(R.id.f_cb_register_activity_accept_protocol)).setChecked(true);
        // Tapping a gender submits the registration, so the terms box is ticked first.
        activity.findViewById(R.id.activity_register_male).performClick();

        final ShadowActivity shadow = shadowOf(activity);
        // Waits for both the next activity and the reply-alert info, so the asserts below don't
        // run ahead of the background work.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null
                        && LocalCache.getInstance().getReplyAlertInfo().AlertTitle != null;
            }
        });
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // getUserId returns a boxed value; the cast unboxes it for comparison with the previous
        // id.
        assertNotEquals(previous.id, (long) LocalCache.getInstance().getUserId());
        assertFalse(LocalCache.getInstance().isLogout());
        assertNull(LocalCache.getInstance().getChooseLoverCondition());
        for (File file : stale) {
            assertFalse(file.exists());
        }
        assertFalse(previousChats.exists());

        // the saved id and password log in, and the server holds the chosen age (18 + 2 + 3) and gender
        TestSupport.Result<LoginResult> login = new TestSupport.Result<>();
        // Logging in with the cached id and password shows that both were saved as the server
        // knows them.
        UserRequests.login(LocalCache.getInstance().getUserId(), LocalCache.getInstance().getPassword(), login, null);
        assertEquals(23, login.await().value.Member.Age);
        assertEquals(CoreEnums.Gender.Male.val(), (int) login.value.Member.Gender);
    }

    @Test
    public void termsNotAcceptedShowsToastAndSendsNothing() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The terms box is left unticked, so the click should only show a toast.
        activity.findViewById(R.id.activity_register_male).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.ejyhefgxfdlc), ShadowToast.getTextOfLatestToast());
        // Sleeping 300 ms and idling again gives any delayed work a chance to run, so the null
        // checks show that nothing was sent later.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(LocalCache.getInstance().getUserId());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registerWithoutNetworkShowsToastAndStays() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.f_cb_register_activity_accept_protocol)).setChecked(true);
        // Throwing from an interceptor fails every request on the shared client, as if there were
        // no network.
        Interceptor offline = chain -> {
            throw new IOException("no network");
        };
        TestSupport.client().interceptors().add(offline);
        try {
            activity.findViewById(R.id.activity_register_male).performClick();
            TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        } finally {
            // Removed in finally so later tests get a working client even if the await times out.
            TestSupport.client().interceptors().remove(offline);
        }
        assertEquals(activity.getString(R.string.requestFailed), ShadowToast.getTextOfLatestToast());
        assertNull(LocalCache.getInstance().getUserId());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
