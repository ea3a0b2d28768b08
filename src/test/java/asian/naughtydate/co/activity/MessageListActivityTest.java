/*
 * Drives the visitor and mutual-likes list screen through Robolectric against the stub server.
 * setUp registers a male account and has three female accounts visit it. open waits until those
 * visits reach the message manager, then builds the activity with the wanted list type. The
 * helpers read the member id shown in a row, or click a row and capture the activity it starts.
 * The tests check which rows lead to a profile and which to the VIP screen, and that opening a row
 * marks its session read in memory and in the chat database. They also check how the mutual-likes
 * list fills once two members like each other.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.data.BlacklistItem;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.co.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** J18: the visitors and mutual-likes lists; the privileges row; a member's profile, or the VIP screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    /**
     * The account whose lists are shown; every visit and like in these tests targets its id.
     */
    private RegisterResult me;
    /**
     * Number of visitors created in setUp. open waits for exactly this many visitor sessions, so
     * changing it changes every expected row count.
     */
    private static final int VISITORS = 3;
    /**
     * Replaced on each call to open, so the helpers always act on the most recently built screen.
     */
    private MessageListActivity activity;
    /**
     * The list's recycler view. Members.layout must run after each rebuild or data change so that
     * findViewHolderForAdapterPosition finds laid-out holders instead of null.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // Clearing after start keeps any login or cached data left by an earlier test out of this
        // one.
        LocalCache.getInstance().clearUserData();
        me = TestSupport.register(CoreEnums.Gender.Male, 30);
        for (int i = 0; i < VISITORS; i++) {
            // Ages 25, 26 and 27 keep the three visitors distinct, and each visit targets me.id.
            Members.visit(TestSupport.register(CoreEnums.Gender.Female, 25 + i), me.id);
        }
    }

    private void open(CoreEnums.MessageBehaviorType type) throws Exception {
        // Waits for the visits to be delivered before building the screen, since the list is
        // filled from MessageManager when the activity is created.
        Members.deliverTo(me, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageManager.getInstance().getVisitorSessions().size() == VISITORS;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                .putExtra("MessageBehaviorType", type.val());
        // setup() runs create, start and resume, so the list is populated when this returns.
        activity = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.ce_activity_visitor_hm_recycler_view);
        Members.layout(list);
    }

    /**
     * Treats the username view's text as the member id. Long.parseLong throws if it holds anything
     * else, and an unlaid-out position gives a null holder.
     */
    private long shownMember(int position) {
        return Long.parseLong(((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.ce_message_chat_line_username)).getText().toString());
    }

    private Intent click(int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // peek leaves the intent queued, unlike getNextStartedActivity, which removes it.
        return shadowOf(activity).peekNextStartedActivity();
    }

    @Test
    public void firstVisitorOpensTheProfileAndTheOthersTheVipScreen() throws Exception {
        open(CoreEnums.MessageBehaviorType.Visitor);
        // Three visitor rows plus one privileges row gives 4. The privileges row sits at position
        // 1, after the first visitor, so position 2 is the second visitor.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Visitor privileges: Diamond VIP", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.ce_inflater_visitor_and_hm_membership_privileges_text)).getText().toString());
        long first = shownMember(0);

        // Without VIP, the first visitor still opens a profile: UserDetailActivity is started for
        // a result with request code 1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(first, detail.intent.getLongExtra("MemberId", 0));
        assertEquals(1, detail.requestCode);
        // The visitor's session is read now, in memory and in the chat database.
        assertEquals(2, MessageManager.getInstance().getVisitorCount());
        // Members.rows returns the value as text, hence String.valueOf on both sides. Keying the
        // query by behavior type and member id keeps other session kinds for the same member from
        // matching.
        assertEquals(String.valueOf(CoreEnums.DBReaded.Readed.val()), Members.rows(
                "select Readed from UserSessionStatus where BehaviorType=? and OtherSideUserId=?",
                String.valueOf(CoreEnums.MessageBehaviorType.Visitor.val()), String.valueOf(first)));
        // Returning RESULT_OK from the profile and laying out again refreshes row 0, whose unread
        // dot must then be INVISIBLE rather than GONE.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, null);
        Members.layout(list);
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ce_message_chat_line_unread_dot).getVisibility());

        // Without VIP, the second visitor opens VipActivity, offering the Diamond and Top levels
        // in that order.
        Intent vip = click(2);
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertArrayEquals(new int[]{CoreEnums.VipLevel.DiamondVip.val(), CoreEnums.VipLevel.TopVip.val()},
                vip.getIntArrayExtra("Levels"));
    }

    @Test
    public void visitorNoLongerCachedShowsNoNameButStillOpensItsProfile() throws Exception {
        open(CoreEnums.MessageBehaviorType.Visitor);
        long first = shownMember(0);
        Members.forget(first);
        list.getAdapter().notifyDataSetChanged();
        Members.layout(list);
        assertEquals("", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ce_message_chat_line_username)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(first, shadowOf(activity).getNextStartedActivityForResult().intent.getLongExtra("MemberId", 0));
    }

    @Test
    public void diamondVipOpensEveryVisitorAndMutualLoveOnceWeLikeEachOther() throws Exception {
        // Granting Diamond VIP before open lets even the last visitor, at position 3 behind the
        // privileges row, open a profile instead of the VIP screen.
        StubServer.setVipLevelForTest(me.id, CoreEnums.VipLevel.DiamondVip, 30);
        open(CoreEnums.MessageBehaviorType.Visitor);
        long last = shownMember(3);
        Intent detail = click(3);
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(last, detail.getLongExtra("MemberId", 0));

        // Rebuilding as MutualLove replaces activity and list. With no likes yet there are zero
        // rows, and no privileges row either.
        open(CoreEnums.MessageBehaviorType.MutualLove);
        assertEquals(0, list.getAdapter().getItemCount());

        // She likes me and I like her back: her row is listed, and opening it marks her heart-move session read.
        final RegisterResult her = TestSupport.register(CoreEnums.Gender.Female, 27);
        // She likes me first, and deliverTo waits until her HeartMove session is in my
        // MessageManager with a database id.
        Members.heartMove(her, me.id);
        Members.deliverTo(me, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // saved: its row exists, so my heart-move updates it rather than adding a second
                BlacklistItem session = MessageManager.getInstance().getSession(CoreEnums.MessageBehaviorType.HeartMove, her.id);
                return session != null && session.Id > 0;
            }
        });
        // My like is added only after her session is saved, and the await waits until the mutual
        // set is non-empty before the screen is rebuilt from it.
        MessageManager.getInstance().addHeartMoved(her.id);
        TestSupport.await(() -> !MessageManager.getInstance().getMutualHeartMoves().isEmpty());
        open(CoreEnums.MessageBehaviorType.MutualLove);
        assertEquals(her.id, shownMember(0));
        assertEquals(her.id, click(0).getLongExtra("MemberId", 0));
        // Opening the mutual row marks her HeartMove session read; the query looks under the
        // HeartMove type, not MutualLove.
        assertEquals(String.valueOf(CoreEnums.DBReaded.Readed.val()), Members.rows(
                "select Readed from UserSessionStatus where BehaviorType=? and OtherSideUserId=?",
                String.valueOf(CoreEnums.MessageBehaviorType.HeartMove.val()), String.valueOf(her.id)));
    }
}
