/*
 * Launches the app once, as a device would, and reports what the first real screen shows. It
 * optionally saves a login taken from the login system property, then builds RouterActivity. It
 * polls up to ten seconds for the activity the router starts, and builds that screen from the same
 * intent. After letting the screen settle for about a second, it prints the screen's visible texts
 * and writes a 480x800 PNG under target/screenshots. Native graphics mode lets the view tree draw
 * real pixels into the bitmap.
 */
package asian.naughtydate.co;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.co.activity.RouterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start (README): launches the app as a device would, against the stub server already running on this
 * machine. Robolectric builds the launcher, follows it to the screen it opens, prints that screen's texts and
 * saves a screenshot in target/screenshots/. With -Dlogin=ID:PASSWORD the account is saved first (a saved login).
 * Not part of the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        String login = System.getProperty("login", "");
        // The value is ID:PASSWORD, split at the first colon, so the password may itself contain
        // colons. A value without a colon saves nothing, and a non-numeric ID throws
        // NumberFormatException.
        if (login.contains(":")) {
            LocalCache.getInstance().setUserId(Long.valueOf(login.substring(0, login.indexOf(':'))));
            LocalCache.getInstance().setPassword(login.substring(login.indexOf(':') + 1));
        }
        Activity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(router);
        // Polls on wall-clock time. Each round runs pending main-looper tasks and sleeps 20 ms,
        // stopping as soon as the router has started an activity or after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (shadow.peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent next = shadow.getNextStartedActivity();
        // The screen class is resolved by name from the intent, so whichever screen the router
        // chose can be built.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // Fifty rounds of idling plus a 20 ms sleep, about one second, give the screen's posted
        // and background work time to land before it is read.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Screen: " + screen.getSimpleName());
        printTexts(root);
        // Measured and laid out at exactly 480x800, so the drawn view fills the bitmap of that
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + screen.getSimpleName() + ".png");
        // Creates target/screenshots if absent. The file is named after the screen class, so a
        // later run on the same screen overwrites it.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Prints the non-empty text of each TextView, depth-first. A view that isn't VISIBLE is
     * skipped along with its whole subtree, so hidden parts of the screen print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
