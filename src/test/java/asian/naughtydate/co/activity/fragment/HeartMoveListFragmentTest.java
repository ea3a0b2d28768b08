/*
 * Robolectric tests for the heart-move cards on tab 2 of the main screen, run against the backend
 * that TestSupport.start brings up. Helpers build the scene in order: woman registers a female
 * member and uploads generated photos under her session, tab2 logs a man in and opens the tab, and
 * card polls the pager until a card carries the member's id. The tests then check liking from a
 * card, paging by pulling the pager sideways, retrying a failed page, liking on a card restored
 * after recreation, and mutual likes. An OkHttp interceptor added to the shared client watches the
 * list requests and is removed in a finally block.
 */
package asian.naughtydate.co.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.co.activity.Members;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.MainActivity;
import asian.naughtydate.co.activity.UserDetailActivity;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.squareup.okhttp.Interceptor;

import okio.Buffer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tab 2: heart-move cards (J10). */
@RunWith(RobolectricTestRunner.class)
public class HeartMoveListFragmentTest {

    /**
     * Sets one random pixel per generated photo, so the contents of each upload differ from the
     * others.
     */
    private final Random random = new Random();

    @Before
    public void setUp() {
        // Starts the test backend, then drops cached user data so no session or message state
        // carries over from an earlier test.
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
    }

    /** A new woman with this many body-show photos; her session is the client's afterwards. */
    private RegisterResult woman(int photos) throws Exception {
        RegisterResult w = TestSupport.register(CoreEnums.Gender.Female, 25);
        for (int i = 0; i < photos; i++) {
            // The photo is an 8x8 RGB image with one random pixel, written to a temp file as JPEG.
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            image.setRGB(random.nextInt(8), random.nextInt(8), random.nextInt());
            File f = File.createTempFile("photo", ".jpg");
            ImageIO.write(image, "jpg", f);
            TestSupport.Result<List<BodyShow>> show = new TestSupport.Result<>();
            // The two empty strings send the body show with no voice and no text; awaiting the
            // result and asserting non-null makes a failed upload fail the test here.
            CdnUploader.uploadBodyShow(f.getPath(), "", "", show);
            assertNotNull(show.await().value);
        }
        return w;
    }

    /** Logs the man in and opens tab 2 of the main screen. */
    private MainActivity tab2(RegisterResult man) throws Exception {
        TestSupport.logIn(man);
        // Reloads the message manager after the login so its sessions are the man's before the
        // activity is built and reads them.
        MessageManager.getInstance().reload();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.f_bottom_select_2).performClick();
        return main;
    }

    /** Waits for the card of the member to be on the pager, and returns it. */
    private static View card(final MainActivity main, final RegisterResult member) throws Exception {
        // A one-slot array lets the anonymous Callable hand the card back, since captured locals
        // must be effectively final.
        final View[] found = new View[1];
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only pages the pager currently holds as child views are searched; if several
                // match, the last one is kept. TestSupport.await polls this until it returns true.
                ViewPager pager = pager(main).getRefreshableView();
                for (int i = 0; i < pager.getChildCount(); i++) {
                    TextView name = (TextView) pager.getChildAt(i).findViewById(R.id.f_love_fragment_profile_username);
                    // Cards show the member id as the username, so the id's decimal string
                    // identifies her card.
                    if (name != null && name.getText().toString().equals(String.valueOf(member.id))) {
                        found[0] = pager.getChildAt(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static PullToRefreshViewPager pager(MainActivity main) {
        return (PullToRefreshViewPager) main.findViewById(R.id.f_vp_love_fragment_item);
    }

    private static String text(MainActivity main, View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void like(final MainActivity main, View card) throws Exception {
        final TextView button = (TextView) card.findViewById(R.id.heart_move_frg_love_btn);
        button.performClick();
        // A like is finished once the button can no longer be clicked and shows the liked-state
        // string.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !button.isClickable() && button.getText().toString().equals(main.getString(R.string.siyleklpbkof));
            }
        });
    }

    @Test
    public void likeAWomanOnHerCard() throws Exception {
        RegisterResult one = woman(1);
        RegisterResult four = woman(4);
        RegisterResult man = TestSupport.register(CoreEnums.Gender.Male, 30);
        final MainActivity main = tab2(man);
        View single = card(main, one);
        View grid = card(main, four);
        // One photo gives the single-picture layout; four photos give the four-picture grid.
        assertNotNull(single.findViewById(R.id.f_love_fragment_picture_single));
        assertNotNull(grid.findViewById(R.id.f_love_fragment_picture_4));
        // The basic info line begins with the format string filled with her age, 25.
        assertTrue(text(main, single, R.id.f_love_fragment_profile_basic_info).startsWith(String.format(main.getString(R.string.vssnzvrrqjhu), 25)));
        final TextView count = (TextView) main.findViewById(R.id.f_love_fragment_heart_count);
        // A newly registered man has liked no one yet, so the heart count reads "0".
        assertEquals("0", count.getText().toString());

        single.performClick();
        // A tap on the card starts UserDetailActivity; MemberId defaults to 0 when absent, which
        // never equals a registered id.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(one.id, detail.getLongExtra("MemberId", 0));

        like(main, single);
        // The like shows up in three places: the count on screen, the message manager, and exactly
        // one stored HeartMove session row for her id.
        assertEquals("1", count.getText().toString());
        assertTrue(MessageManager.getInstance().isHeartMoved(one.id));
        assertEquals("1", Members.rows("select count(*) from UserSessionStatus where BehaviorType=? and OtherSideUserId=?",
                String.valueOf(CoreEnums.MessageBehaviorType.HeartMove.val()), String.valueOf(one.id)));

        // she hears of it
        TestSupport.logIn(one);
        TestSupport.Result<List<ChatMessage>> received = new TestSupport.Result<>();
        MessageRequests.getReceivedMessages(0, received, null);
        boolean heard = false;
        for (ChatMessage m : received.await().value) {
            // The or-assignment keeps heard true once any message is a HeartMove sent by the man.
            heard |= m.UserId == man.id && m.BehaviorType == CoreEnums.MessageBehaviorType.HeartMove.val();
        }
        assertTrue(heard);
    }

    private static void pull(PullToRefreshViewPager layout) {
        // The gesture is a sideways drag at y=100: down at x=10, moves to 60 and 400, up at 400,
        // each event 20 ms after the one before. It is dispatched to the pull-to-refresh wrapper
        // itself, and each event is recycled after use.
        long t = SystemClock.uptimeMillis();
        float[] xs = {10, 60, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], 100, 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void pullsLoadTheNextPageAndAfterAnEmptyOneOnlyToast() throws Exception {
        RegisterResult one = woman(1);
        final MainActivity main = tab2(TestSupport.register(CoreEnums.Gender.Male, 30));
        card(main, one);
        final PullToRefreshViewPager layout = pager(main);
        final String noMore = main.getString(R.string.yyevlhkvpywf);
        // the second page is empty: the pull ends, no toast yet
        pull(layout);
        // Right after the drag the layout is scrolled away from 0; a scroll back to 0 marks the
        // end of the pull.
        assertTrue(layout.getScrollX() != 0);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.getScrollX() == 0;
            }
        });
        // After the first, empty page the no-more toast has not been shown yet.
        assertTrue(!noMore.equals(ShadowToast.getTextOfLatestToast()));
        // Each of the two later pulls, after the main looper runs its queued work, adds exactly
        // one toast, and that toast is the no-more text.
        for (int i = 1; i <= 2; i++) {
            int shown = ShadowToast.shownToastCount();
            pull(layout);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(noMore, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aFailedPullEndsAndTheNextAsksForThatPageAgain() throws Exception {
        RegisterResult one = woman(1);
        final MainActivity main = tab2(TestSupport.register(CoreEnums.Gender.Male, 30));
        card(main, one);
        final PullToRefreshViewPager layout = pager(main);
        // Copy-on-write because the interceptor adds entries on the network thread while the test
        // reads them on its own thread.
        final List<String> pages = new CopyOnWriteArrayList<>();
        final AtomicBoolean fail = new AtomicBoolean(true);
        // Records the form body of every HeartMoveList request; only the first one throws before
        // reaching the server, and later ones proceed.
        Interceptor watch = chain -> {
            if (chain.request().httpUrl().encodedPath().endsWith("/HeartMoveList")) {
                Buffer body = new Buffer();
                // The request body is copied into a Buffer so it can be read back as a UTF-8
                // string.
                chain.request().body().writeTo(body);
                pages.add(body.readUtf8());
                if (fail.getAndSet(false)) {
                    throw new IOException("connection lost");
                }
            }
            return chain.proceed(chain.request());
        };
        TestSupport.client().interceptors().add(watch);
        try {
            for (int i = 0; i < 2; i++) {
                pull(layout);
                TestSupport.await(() -> layout.getScrollX() == 0);
            }
            // Both pulls asked for page 2, so the failed pull did not advance the page counter.
            assertEquals(Arrays.asList("page=2&count=99", "page=2&count=99"), pages);
        } finally {
            // The client is shared, so removing the interceptor keeps it from watching requests in
            // later tests.
            TestSupport.client().interceptors().remove(watch);
        }
    }

    @Test
    public void aCardRestoredWithTheScreenCountsItsLike() throws Exception {
        RegisterResult her = woman(1);
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 30));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.f_bottom_select_2).performClick();
        card(screen.get(), her);
        // Recreation rebuilds the activity, and the fragment manager restores the card fragments
        // into it.
        screen.recreate();
        MainActivity main = screen.get();
        // a card the fragment manager restored (the pager stand-in's new id leaves it off the screen)
        View restored = null;
        // Picks a HeartMoveItemFragment whose view has no parent; the last such fragment wins, and
        // restored stays null if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            boolean orphan = f instanceof HeartMoveItemFragment && f.getView() != null && f.getView().getParent() == null;
            restored = orphan ? f.getView() : restored;
        }
        like(main, restored);
        // Liking the detached card still updates the heart count on the recreated screen.
        assertEquals("1", ((TextView) main.findViewById(R.id.f_love_fragment_heart_count)).getText().toString());
    }

    @Test
    public void likingAWomanWhoLikedMeIsMutual() throws Exception {
        RegisterResult man = TestSupport.register(CoreEnums.Gender.Male, 30);
        RegisterResult her = woman(1);
        TestSupport.Result<ServerClient.EmptyResult> liked = new TestSupport.Result<>();
        // woman(1) left her session on the client, so this heart-move goes from her to the man.
        UserRequests.heartMove(man.id, liked, null);
        assertNotNull(liked.await().value);
        TestSupport.logIn(man);
        MessageManager.getInstance().reload();
        TestSupport.Result<List<ChatMessage>> received = new TestSupport.Result<>();
        MessageRequests.getReceivedMessages(0, received, null);
        // Adding the fetched messages gives the message manager her heart-move before the screen
        // opens.
        MessageManager.getInstance().addMessages(received.await().value);
        final long herId = her.id;
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageManager.getInstance().isHeartMoved(herId);
            }
        });
        // Her one-sided like is neither mutual nor broadcast yet.
        assertTrue(!mutual(herId) && !mutualBroadcast());

        final MainActivity main = tab2(man);
        View card = card(main, her);
        // a member in my heart-move sessions shows the liked state when her card is built
        assertEquals(main.getString(R.string.siyleklpbkof), text(main, card, R.id.heart_move_frg_love_btn));
        like(main, card);
        // His like completes the pair: the session turns mutual and the mutual heart-move
        // broadcast is sent.
        TestSupport.await(() -> mutual(herId) && mutualBroadcast());
        // the pair stays mutual in the saved sessions
        MessageManager.getInstance().reload();
        // The reload re-reads the saved sessions, so this proves the mutual status was stored.
        assertTrue(mutual(herId));
    }

    private static boolean mutual(long userId) {
        // Reads the status of the HeartMove session with that user and tests it for the mutual
        // state.
        return CoreEnums.HeartMoveStatus.isMutualHeartMove(
                MessageManager.getInstance().getSession(CoreEnums.MessageBehaviorType.HeartMove, userId).SessionStatus);
    }

    private static boolean mutualBroadcast() {
        // Scans every broadcast the application has sent for the mutual heart-move action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.tingyisou.MutualHeartMove".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }
}
