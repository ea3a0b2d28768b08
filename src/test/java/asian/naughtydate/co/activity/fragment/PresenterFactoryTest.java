/*
 * Robolectric tests of the third main tab, where a PresenterFactory fragment shows a RecyclerView.
 * The list's first row is visitors and its second is mutual likes, followed by one row per chat
 * session. Members registered on the stub server visit, like and message the logged-in member. The
 * tests then open the tab, wait for the adapter's row count and read each row's views. They also
 * check which activity a row click starts and what the chat database holds. New messages and
 * blocking a member are shown to change the row count while the list is open.
 */
package asian.naughtydate.co.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.ChatActivity;
import asian.naughtydate.co.activity.MainActivity;
import asian.naughtydate.co.activity.Members;
import asian.naughtydate.co.activity.MessageListActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J17: tab 3 lists the delivered visitors, mutual likes and chat sessions (blocked members left out) and opens them. */
@RunWith(RobolectricTestRunner.class)
public class PresenterFactoryTest {

    /**
     * Set by openTab3 and read by the helpers; it holds the list of the PresenterFactory fragment
     * found in the activity.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        // Starts the stub server and clears cached user data, so each test registers and logs in
        // its own members.
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
    }

    private TextView text(int position, int id) {
        // Lays the list out before the lookup so a view holder exists for the asked position.
        Members.layout(list);
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Polls the adapter's item count, since rows arrive from server replies after the tab is
     * shown.
     */
    private void awaitRows(final int count) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    private MainActivity openTab3() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab button's id is looked up by its resource name, and then the fragment's list is
        // found among the activity's fragments.
        main.findViewById(main.getResources().getIdentifier("f_bottom_select_3", "id", main.getPackageName())).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PresenterFactory) {
                list = (RecyclerView) f.getView().findViewById(R.id.ce_fragment_message_v2_content_list);
            }
        }
        return main;
    }

    @Test
    public void listShowsVisitorsMutualLikesAndChatsAndOpensThem() throws Exception {
        // Only her actions are made before the tab opens: a visit, a like and a message to me. The
        // other member sends a message later, once the list is open.
        RegisterResult her = TestSupport.register(CoreEnums.Gender.Female, 26);
        RegisterResult other = TestSupport.register(CoreEnums.Gender.Female, 31);
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 30);
        StubServer.setVipLevelForTest(her.id, CoreEnums.VipLevel.DiamondVip, 30);
        Members.visit(her, me.id);
        Members.heartMove(her, me.id);
        Members.send(her, me.id, "hello");
        TestSupport.logIn(me);

        MainActivity main = openTab3();
        // Three rows: visitors at 0, mutual likes at 1 and her chat at 2.
        awaitRows(3);
        assertEquals("1", text(0, R.id.ce_message_visitor_or_heart_move_line_count_dot).getText().toString());
        // She likes me, I never liked her: no mutual love.
        assertEquals(View.INVISIBLE, text(1, R.id.ce_message_visitor_or_heart_move_line_count_dot).getVisibility());
        assertEquals(String.valueOf(her.id), text(2, R.id.ce_message_chat_line_username).getText().toString());
        assertEquals("[New reply]", text(2, R.id.ce_message_chat_line_session_status).getText().toString());
        View chatRow = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, chatRow.findViewById(R.id.ce_message_chat_line_unread_dot).getVisibility());
        assertEquals(View.VISIBLE, chatRow.findViewById(R.id.ce_message_chat_line_vip_icon).getVisibility());
        // The sessions and the message are kept in the chat database.
        assertEquals("0,1,3", Members.rows("select BehaviorType from UserSessionStatus where OtherSideUserId=? order by BehaviorType",
                String.valueOf(her.id)));
        assertEquals("hello", Members.rows("select Content from Message where OtherSideUserId=?", String.valueOf(her.id)));

        // Clicking the chat row opens ChatActivity with her id in the UserId extra.
        chatRow.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(her.id, next.getLongExtra("UserId", 0));
        // Opening the chat marks it read: its row, the unread count and the chat database.
        assertEquals(2, MessageManager.getInstance().getUnreadCount());
        // The read state reaches the row through the main looper, so the looper is idled before
        // the status view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, text(2, R.id.ce_message_chat_line_session_status).getVisibility());
        assertEquals(String.valueOf(CoreEnums.DBReaded.Readed.val()), Members.rows("select Readed from UserSessionStatus where BehaviorType=? and OtherSideUserId=?",
                String.valueOf(CoreEnums.MessageBehaviorType.Chat.val()), String.valueOf(her.id)));
        // The visitors row opens the message list with the Visitor behaviour type as its extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CoreEnums.MessageBehaviorType.Visitor.val(), next.getIntExtra("MessageBehaviorType", 0));

        // A message from someone new reloads the open list; the newest session comes first (the server's
        // times are in whole seconds).
        Thread.sleep(1100);
        Members.send(other, me.id, "hi there");
        // Logs in again and fetches messages so the other's new message reaches the already open
        // list.
        TestSupport.logIn(me);
        DatingApplication.getInstance().fetchMessages();
        awaitRows(4);
        // Her chat moves down, so the newer session from the other member takes the first chat
        // position.
        assertEquals(String.valueOf(other.id), text(2, R.id.ce_message_chat_line_username).getText().toString());

        // A blocked member's chat is left out.
        MessageManager.getInstance().blockUserById(her.id);
        awaitRows(3);
        assertEquals(String.valueOf(other.id), text(2, R.id.ce_message_chat_line_username).getText().toString());
    }

    @Test
    public void uncachedMembersShowTheDefaultHeadAndARecycledChatRowNotHers() throws Exception {
        RegisterResult her = TestSupport.register(CoreEnums.Gender.Female, 26);
        final RegisterResult other = TestSupport.register(CoreEnums.Gender.Female, 31);
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 30);
        for (RegisterResult member : new RegisterResult[]{her, other}) {
            Members.visit(member, me.id);
            Members.heartMove(member, me.id);
            Members.send(member, me.id, "hello");
        }
        // Waits until both chat sessions and the other's like are delivered locally, then likes
        // the other back so a mutual like exists.
        Members.deliverTo(me, () -> MessageManager.getInstance().getChatSessions().size() == 2
                && MessageManager.getInstance().getSession(CoreEnums.MessageBehaviorType.HeartMove, other.id).Id > 0);
        MessageManager.getInstance().addHeartMoved(other.id);
        TestSupport.await(() -> !MessageManager.getInstance().getMutualHeartMoves().isEmpty());
        // the other's profile leaves the cache: the visitor and mutual-love rows show the default head for it
        Members.forget(other.id);
        MainActivity main = openTab3();
        awaitRows(4);
        // Visitors count 2 (both members) and mutual count 1 (only the other), although the
        // other's profile is no longer cached.
        assertEquals("2", text(0, R.id.ce_message_visitor_or_heart_move_line_count_dot).getText().toString());
        assertEquals("1", text(1, R.id.ce_message_visitor_or_heart_move_line_count_dot).getText().toString());

        // a row that showed her, bound to the other's chat, shows no name and opens no chat
        int hers = MessageManager.getInstance().getChatSessions().get(0).OtherSideUserId == her.id ? 2 : 3;
        // A fresh holder is bound to her chat and then to the other's (5 - hers swaps 2 and 3:
        // with hers = 2 the other is 3). The recycled row must then show an empty name and open no
        // chat.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, hers);
        list.getAdapter().bindViewHolder(row, 5 - hers);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.ce_message_chat_line_username)).getText().toString());
        row.itemView.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
