/*
 * Follows a blocked member through every place that records the block, then undoes it from the
 * blacklist screen. A message is sent to the man, and his received messages are fetched and fed
 * into MessageManager by hand until a chat session with her exists; then she is blocked. The
 * message list is checked without her, and the blacklist is opened through the intent that the
 * settings screen fires. After its delete button is pressed, the test checks the row count,
 * MessageManager's blocked state and Block session, the UserSessionStatus table, and that the
 * message list gains her row again.
 */
package asian.naughtydate.cecommon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.ChatDbHelper;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.MainActivity;
import asian.naughtydate.co.activity.ProfileSettingActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J37: the blacklist, opened from settings; unblocking brings the member back to the message list. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
    }

    /**
     * Polls the adapter count instead of asserting it once, for lists whose rows arrive after the
     * screen is set up.
     */
    private static void awaitCount(final RecyclerView list, final int count) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    @Test
    public void unblockRemovesTheRowAndTheChatShowsAgain() throws Exception {
        RegisterResult man = TestSupport.register(CoreEnums.Gender.Male, 32);
        final RegisterResult her = TestSupport.register(CoreEnums.Gender.Female, 27);
        TestSupport.Result<MessageRequests.SendResult> sent = new TestSupport.Result<>();
        // Sent to the man's id from the session active at this point; the chat session awaited
        // below, keyed by her id, shows that she was the sender.
        MessageRequests.sendMessage(man.id, "hello", CoreEnums.MessageContentType.Txt, sent, null);
        assertNotNull(sent.await().value);
        TestSupport.logIn(man);
        // Reloaded after the switch to the man's login and before addMessages, so the received
        // messages go into the state of the logged-in user.
        MessageManager.getInstance().reload();
        TestSupport.Result<List<ChatMessage>> received = new TestSupport.Result<>();
        // Fetching with 0 and adding the result by hand keeps the setup independent of the main
        // screen's own delivery.
        MessageRequests.getReceivedMessages(0, received, null);
        MessageManager.getInstance().addMessages(received.await().value);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageManager.getInstance().getSession(CoreEnums.MessageBehaviorType.Chat, her.id) != null;
            }
        });
        // The block happens before the main screen is built, so the message list is filled from
        // the start without her.
        MessageManager.getInstance().blockUserById(her.id);

        // the message list (tab 3) hides her: only its two summary rows
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.f_bottom_select_3).performClick();
        // The tab switch posts work to the main looper, and the list is read only after that work
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView chats = (RecyclerView) main.findViewById(AppResources.IdRes.ce_fragment_message_v2_content_list);
        // Two rows while she is blocked, three after the unblock: her chat adds exactly one row.
        assertEquals(2, chats.getAdapter().getItemCount());

        ProfileSettingActivity settings = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
        settings.findViewById(AppResources.IdRes.f_activity_setting_block_line).performClick();
        // Robolectric records the launch without running it, so the recorded intent is replayed
        // into a BlacklistActivity built by hand.
        Intent open = shadowOf(settings).getNextStartedActivity();
        BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class, open).setup().get();
        RecyclerView rows = (RecyclerView) blacklist.findViewById(AppResources.IdRes.c_activity_blacklist_recycler_view);
        awaitCount(rows, 1);
        // The adapter count can already be 1 before any row view is laid out, so the looper is
        // idled before getChildAt(0) is used.
        shadowOf(Looper.getMainLooper()).idle();
        // The row's nickname shows her id as text, as the ChatUserInfo name does elsewhere.
        assertEquals(String.valueOf(her.id),
                ((TextView) rows.getChildAt(0).findViewById(AppResources.IdRes.c_inflater_blacklist_item_nickname)).getText().toString());

        rows.getChildAt(0).findViewById(AppResources.IdRes.c_inflater_blacklist_item_delete_button).performClick();
        // Checked right after the click without waiting, so the row must be removed synchronously.
        assertEquals(0, rows.getAdapter().getItemCount());
        assertFalse(MessageManager.getInstance().isBlocked(her.id));
        assertNull(MessageManager.getInstance().getSession(CoreEnums.MessageBehaviorType.Block, her.id));
        // A fresh ChatDbHelper reads the table directly, proving that the block row left storage
        // and not only MessageManager's memory.
        Cursor stored = new ChatDbHelper().getReadableDatabase().rawQuery(
                "select * from UserSessionStatus where BehaviorType=? and OtherSideUserId=?",
                new String[]{String.valueOf(CoreEnums.MessageBehaviorType.Block.val()), String.valueOf(her.id)});
        assertEquals(0, stored.getCount());
        stored.close();

        // The message list from the earlier MainActivity is awaited, so her chat must come back
        // without that screen being rebuilt.
        awaitCount(chats, 3);
    }
}
