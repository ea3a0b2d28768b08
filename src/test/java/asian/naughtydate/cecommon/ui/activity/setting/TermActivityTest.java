/*
 * Checks that the register screen's protocol link and the settings About entry both start
 * TermActivity. It also checks that the terms screen loads the configured URL into its WebView,
 * and that this URL is served over HTTP as an HTML page. A second test checks that the title bar's
 * back arrow finishes the activity.
 */
package asian.naughtydate.cecommon.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppConfig;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.ProfileSettingActivity;
import asian.naughtydate.co.activity.RegisterActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4: the register screen's protocol link and settings' About open the terms page the server serves; its back arrow leaves. */
@RunWith(RobolectricTestRunner.class)
public class TermActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    /**
     * Builds the given screen, clicks the view with viewId and asserts that the next started
     * activity is TermActivity. It returns that intent so the caller can build the terms screen
     * from it.
     */
    private static Intent click(Class<? extends Activity> screen, int viewId) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        activity.findViewById(viewId).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void registerLinkAndAboutShowTheServedTerms() throws Exception {
        // Only the assertion inside click matters for the register screen; the intent it returns
        // is discarded.
        click(RegisterActivity.class, R.id.f_activity_register_protocol);
        Intent intent = click(ProfileSettingActivity.class, AppResources.IdRes.f_activity_setting_about);

        TermActivity terms = Robolectric.buildActivity(TermActivity.class, intent).setup().get();
        WebView page = terms.findViewById(AppResources.IdRes.ce_activity_term_content);
        // The WebView shadow records the last URL passed to loadUrl; no page is fetched by this
        // check.
        assertEquals(AppConfig.TERMS_URL, shadowOf(page).getLastLoadedUrl());

        // A real HTTP request checks that the URL is served: status 200, an HTML content type, and
        // a body with an html tag. The body is read whole by using the \A delimiter, which matches
        // only at the start of input.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.TERMS_URL).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
        }
    }

    @Test
    public void titleBarBackArrowLeavesTheTerms() {
        // Built without extras; the back arrow is the title bar's left area view.
        TermActivity terms = Robolectric.buildActivity(TermActivity.class).setup().get();
        TitleBarView titleBar = terms.findViewById(AppResources.IdRes.ce_activity_term_title_bar);
        titleBar.getLeftAreaView().performClick();
        assertTrue(terms.isFinishing());
    }
}
