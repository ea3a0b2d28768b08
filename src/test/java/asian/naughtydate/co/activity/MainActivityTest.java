/*
 * Robolectric tests of the main screen against a stub server, where each test registers a
 * 26-year-old female member and logs her in when it needs her. shown finds the one visible tab
 * fragment by class, and the tab test clicks the bottom bar and checks which fragment comes up.
 * Other tests cover the prices, inventory and questions loaded at start-up, the unread badge
 * following a message from another member, and the exit dialog opened by back. Several results
 * arrive asynchronously, so tests idle the main looper or poll with TestSupport.await.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.QuestionSet;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.message.QuestionCache;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.utils.PriceHelper;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.fragment.HeartMoveListFragment;
import asian.naughtydate.co.activity.fragment.MainFragment;
import asian.naughtydate.co.activity.fragment.MyProfileFragment;
import asian.naughtydate.co.activity.fragment.PresenterFactory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J5: the main screen's tabs, its start-up loads, the unread badge and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Registered in setUp but not logged in, so the badge test can have a message sent to her
     * first.
     */
    private RegisterResult me;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
        me = TestSupport.register(CoreEnums.Gender.Female, 26);
    }

    /**
     * Tab n of the bottom bar (1 to 4) maps to entry n - 1 of this list.
     */
    private static final List<Class<?>> TABS = Arrays.<Class<?>>asList(MainFragment.class,
            HeartMoveListFragment.class, PresenterFactory.class, MyProfileFragment.class);

    /** The one tab fragment shown (the pages of tab 1 live beside them). */
    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (TABS.contains(f.getClass()) && !f.isHidden()) {
                assertEquals(null, visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void tabsSwitchFragmentsAndStartLoadsQuestionsAndPrices() throws Exception {
        TestSupport.logIn(me);
        // Cleared first, so the later wait proves that the main screen loaded prices itself.
        PriceHelper.priceMap = null;
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof MainFragment);

        for (int tab : new int[]{2, 3, 4, 1}) {
            // Bottom bar ids are looked up by the name "f_bottom_select_" plus the tab number. The
            // order 2, 3, 4, 1 visits every tab and ends back on the first.
            activity.findViewById(activity.getResources().getIdentifier("f_bottom_select_" + tab, "id",
                    activity.getPackageName())).performClick();
            // Idling the looper lets the fragment transaction from the click run before the
            // visible fragment is checked.
            ShadowLooper.idleMainLooper();
            assertEquals(TABS.get(tab - 1), shown(activity).getClass());
        }

        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PriceHelper.priceMap != null && LocalCache.getInstance().getInventory() != null
                        && QuestionCache.getLatestVersion() > 0;
            }
        });
        // The price map is keyed by a VIP level's numeric value written as a string.
        assertTrue(PriceHelper.priceMap.containsKey(String.valueOf(CoreEnums.VipLevel.MessageVip.val())));
        QuestionSet questions = QuestionCache.loadLatestQuestionSet();
        assertFalse(questions.Questions.isEmpty());
    }

    @Test
    public void unreadBadgeFollowsMessageCount() throws Exception {
        RegisterResult other = TestSupport.register(CoreEnums.Gender.Male, 29);
        TestSupport.Result<MessageRequests.SendResult> sent = new TestSupport.Result<>();
        // The message is sent before she logs in, so the main screen has to fetch it.
        MessageRequests.sendMessage(me.id, "hello", CoreEnums.MessageContentType.Txt, sent, null);
        assertNotNull(sent.await().value);
        TestSupport.logIn(me);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView badge = activity.findViewById(R.id.f_bottom_select_bar_layout_message_count);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        // The badge shows the unread count as text and becomes visible once it is above zero.
        assertEquals("1", badge.getText().toString());

        MessageManager.getInstance().markSessionRead(CoreEnums.MessageBehaviorType.Chat, other.id);
        ShadowLooper.idleMainLooper();
        // Marking the chat session with that sender as read hides the badge as INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void backOpensExitDialogAndConfirmExits() throws Exception {
        TestSupport.logIn(me);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(AppResources.StringRes.exit_app_hint),
                ((TextView) dialog.findViewById(AppResources.IdRes.dialog_exit_hint_content)).getText().toString());
        dialog.findViewById(AppResources.IdRes.dialog_exit_cancel).performClick();
        // Cancel closes the dialog and the screen stays.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // Back must open a new dialog each time, and confirming it finishes the main screen.
        dialog.findViewById(AppResources.IdRes.dialog_exit_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
