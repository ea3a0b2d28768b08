/*
 * Robolectric tests for tab 1 of the main screen: the body-show feed, the member grid, the area
 * filter, paging of both lists, clearing on a double tap, restoration after recreation, and the
 * batch say-hi dialog. member registers a female member, sets her province and, when asked for a
 * full profile, uploads a voice recording and a head photo before her body show. Screens open
 * through main or mainInArea, which also stores a search filter on the server. shown polls, find
 * scans the list rows on screen, and text walks a view tree for a visible TextView with exact
 * text. Two tests hold the stub server's monitor to keep its replies back, and two tests add a
 * request interceptor that they remove in finally.
 */
package asian.naughtydate.co.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.customview.LabelListView;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.data.SearchFilter;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.MainActivity;
import asian.naughtydate.co.activity.Members;
import asian.naughtydate.co.activity.TitleBarDetailActivity;
import asian.naughtydate.co.activity.UserDetailActivity;
import asian.naughtydate.co.activity.VipActivity;
import asian.naughtydate.co.adapter.HeadIconAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListView;
import stubserver.StubServer;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;

/** Tab 1: the body-show feed (J6), the member grid (J7), the area filter (J8) and the batch say-hi (J9). */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private final Random random = new Random();
    /**
     * Returned by TestSupport.start; while a test holds this object's monitor, the stub server's
     * replies wait.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.start();
        // Clears cached user data so each test starts without another test's session or lists.
        LocalCache.getInstance().clearUserData();
    }

    /** A female member in the area with a body show; a full one also has a head photo and voice (profile and show). */
    private RegisterResult member(String areaKey, String text, boolean full) throws Exception {
        RegisterResult m = TestSupport.register(CoreEnums.Gender.Female, 25);
        TestSupport.Result<MemberProfile> area = new TestSupport.Result<>();
        // The area is set as the profile's province key, for example "3"; mainInArea later filters
        // on the same key.
        UserRequests.setProfileValue("province", areaKey, area, null);
        assertNotNull(area.await().value);
        // A full member gets a four-byte .m4a file with two random bytes, so recordings differ;
        // otherwise the voice path is empty and the body show has no voice.
        String voice = full ? file(".m4a", new byte[]{1, 2, (byte) random.nextInt(), (byte) random.nextInt()}) : "";
        if (full) {
            TestSupport.Result<MemberProfile> intro = new TestSupport.Result<>();
            // Uploads the recording and the head photo to the profile first; the same voice path
            // then goes with the body show.
            CdnUploader.uploadCloudObject(voice, CoreEnums.CloudObjectType.Recording, intro, null);
            assertNotNull(intro.await().value);
            TestSupport.Result<MemberProfile> head = new TestSupport.Result<>();
            CdnUploader.uploadCloudObject(photo(), CoreEnums.CloudObjectType.HeadPhoto, head, null);
            assertNotNull(head.await().value);
        }
        TestSupport.Result<List<BodyShow>> show = new TestSupport.Result<>();
        CdnUploader.uploadBodyShow(photo(), voice, text, show);
        assertNotNull(show.await().value);
        return m;
    }

    private String photo() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // One random pixel keeps every generated photo distinct.
        image.setRGB(random.nextInt(8), random.nextInt(8), random.nextInt());
        File f = File.createTempFile("photo", ".jpg");
        ImageIO.write(image, "jpg", f);
        return f.getPath();
    }

    private static String file(String suffix, byte[] bytes) throws Exception {
        File f = File.createTempFile("file", suffix);
        // Writes the bytes unchanged to a temp file with the given suffix and returns its path.
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f.getPath();
    }

    private MainActivity main(boolean batchHi) {
        // The extra decides whether the screen brings up the batch say-hi dialog; only the batch
        // tests pass true.
        Intent intent = new Intent().putExtra("ShowBatchAlertSayHi", batchHi);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** A new man, whose search filter on the server is the area, opens the main screen. */
    private MainActivity mainInArea(String province) throws Exception {
        // Registers and logs in the man, then saves the filter on the server before the screen is
        // built, so its first list requests are already filtered.
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 30));
        SearchFilter area = new SearchFilter();
        area.Province = province;
        TestSupport.Result<ServerClient.EmptyResult> set = new TestSupport.Result<>();
        UserRequests.setSearchFilter(area, set, null);
        assertNotNull(set.await().value);
        return main(false);
    }

    /** Waits until the list shows the text, and returns its TextView. */
    private static TextView shown(final ListView list, final String text) throws Exception {
        // A one-slot array carries the match out of the anonymous Callable.
        final TextView[] found = new TextView[1];
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(list, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The shown TextView with the text among the list's rows on screen. */
    private static TextView find(ListView list, String text) {
        // Only rows attached to the list are searched, so rows scrolled off screen are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView found = text(list.getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView text(View v, String text) {
        // Views that are not VISIBLE are skipped together with their children, so hidden footer
        // text does not count.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup ends
        // the loop before any cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bodyShowFeedShowsPostsAndOpensThePoster() throws Exception {
        // The random suffix keeps this post's text distinct from the text of other posts.
        String text = "J6 show " + random.nextInt();
        RegisterResult poster = member("3", text, true);
        String plain = "J6 plain " + random.nextInt();
        member("3", plain, false);
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 30));

        MainActivity activity = main(false);
        XListView feed = (XListView) activity.findViewById(R.id.f_fragment_register_list_content);
        // The TextView's parent is the feed item, which also holds the name, voice icon and
        // images.
        View withVoice = (View) shown(feed, text).getParent();
        // The name label shows the poster's id.
        assertEquals(String.valueOf(poster.id), ((TextView) withVoice.findViewById(R.id.c_bodyshow_item_name_text)).getText());
        assertEquals(View.VISIBLE, withVoice.findViewById(R.id.c_bodyshow_item_voice_icon).getVisibility());
        final ImageView photo = (ImageView) withVoice.findViewById(R.id.c_bodyshow_item_bodyshow_image);
        final ImageView head = (ImageView) withVoice.findViewById(R.id.c_bodyshow_item_head_image);
        // Waits until both the body-show photo and the head photo have been loaded into their
        // views.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() != null && head.getDrawable() != null;
            }
        });
        View plainSlot = (View) shown(feed, plain).getParent();
        // A post without voice keeps its voice icon INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, plainSlot.findViewById(R.id.c_bodyshow_item_voice_icon).getVisibility());

        withVoice.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(poster.id, next.getLongExtra("MemberId", 0));
    }

    @Test
    public void memberGridShowsOtherMembersAndOpensTheTappedOne() throws Exception {
        RegisterResult voice = member("4", "J7 " + random.nextInt(), true);
        RegisterResult quiet = member("4", "J7 " + random.nextInt(), false);
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 30);
        TestSupport.logIn(me);

        MainActivity activity = main(false);
        XListView grid = (XListView) activity.findViewById(R.id.f_fragment_nearby_list_content);
        // Two levels up from the id label is the grid cell.
        View voiceSlot = (View) shown(grid, String.valueOf(voice.id)).getParent().getParent();
        assertEquals(View.VISIBLE, voiceSlot.findViewById(R.id.ce_user_head_icon_recoding).getVisibility());
        View quietSlot = (View) shown(grid, String.valueOf(quiet.id)).getParent().getParent();
        assertEquals(View.INVISIBLE, quietSlot.findViewById(R.id.ce_user_head_icon_recoding).getVisibility());
        // The logged-in member never appears among the other members.
        assertNull(find(grid, String.valueOf(me.id)));

        quietSlot.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen is told to page through HeadIconAdapter's static member list, starting
        // at the given index; the entry at that index is the tapped member.
        assertTrue(next.getBooleanExtra("HeadIconLineAdapter", false));
        int index = next.getIntExtra("MemberListStartIndex", -1);
        assertEquals(quiet.id, HeadIconAdapter.memberList.get(index).Id);
    }

    @Test
    public void areaFilterReloadsFeedAndGridWithTheServersFilter() throws Exception {
        String inArea = "J8 in " + random.nextInt();
        RegisterResult near = member("5", inArea, false);
        String outside = "J8 out " + random.nextInt();
        RegisterResult far = member("6", outside, false);
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 30));
        MainActivity activity = main(false);
        XListView feed = (XListView) activity.findViewById(R.id.f_fragment_register_list_content);
        XListView grid = (XListView) activity.findViewById(R.id.f_fragment_nearby_list_content);
        // Before filtering, the out-of-area post and member are both listed.
        shown(feed, outside);
        shown(grid, String.valueOf(far.id));

        activity.findViewById(R.id.f_main_fragment_filter_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Built from the started intent, so the filter screen gets the extras the main screen
        // sent.
        TitleBarDetailActivity filter = Robolectric.buildActivity(TitleBarDetailActivity.class, pick).setup().get();
        // the other filters want DiamondVip: a member without it is sent to buy it
        filter.findViewById(R.id.ce_inflater_search_filter_server_param_age).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
        filter.findViewById(R.id.ce_activity_search_filter_search_area).performClick();
        int index = 0;
        // Finds the position of "Thailand" in the cached area list; it is the row clicked in the
        // latest alert dialog. If the value is absent, get throws once the index passes the end.
        while (!LocalCache.getInstance().getAreaInfo().get(index).Value.equals("Thailand")) {
            index++;
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // The title bar's right area is the OK button, and it must be visible to be tapped.
        View ok = ((TitleBarView) filter.findViewById(R.id.ce_activity_search_filter_title_bar)).getRightAreaView();
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        // The filter finishes with result code 100, and that result is handed back to the main
        // screen together with the original request intent.
        assertEquals(100, shadowOf(filter).getResultCode());
        shadowOf(activity).receiveResult(pick, 100, shadowOf(filter).getResultIntent());

        // The filter button now shows the short label "TH".
        assertEquals("TH", ((TextView) activity.findViewById(R.id.f_main_fragment_filter_button)).getText().toString());
        // Final copies for the anonymous Callable.
        final XListView feedList = feed;
        final XListView gridList = grid;
        final String farId = String.valueOf(far.id);
        final String outsideText = outside;
        // Both lists must first drop the out-of-area rows, then show the rows in the area.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(feedList, outsideText) == null && find(gridList, farId) == null;
            }
        });
        shown(feed, inArea);
        shown(grid, String.valueOf(near.id));
        TestSupport.Result<List<MemberProfile>> members = new TestSupport.Result<>();
        // Page 1 of the server's home list holds only Thailand members, which shows the filter was
        // saved on the server.
        UserRequests.getHomeUserList(1, members, null);
        for (MemberProfile m : members.await().value) {
            assertEquals("Thailand", m.Area);
        }

        // Reopened from its "TH" label, the filter starts at Thailand: OK without a change keeps it.
        activity.findViewById(R.id.f_main_fragment_filter_button).performClick();
        pick = shadowOf(activity).getNextStartedActivity();
        filter = Robolectric.buildActivity(TitleBarDetailActivity.class, pick).setup().get();
        ((TitleBarView) filter.findViewById(R.id.ce_activity_search_filter_title_bar)).getRightAreaView().performClick();
        // The area extra of the result carries "Thailand".
        assertEquals("Thailand", shadowOf(filter).getResultIntent().getStringExtra("area"));
    }

    @Test
    public void emptyPageEndsPaging() throws Exception {
        String text = "J6 last " + random.nextInt();
        // Area "7" holds only this one member, so page 2 of both lists comes back empty.
        RegisterResult only = member("7", text, false);
        MainActivity activity = mainInArea("7");
        // The same check runs on the feed, whose rows are found by post text, and on the grid,
        // whose rows are found by member id.
        for (int list : new int[]{R.id.f_fragment_register_list_content, R.id.f_fragment_nearby_list_content}) {
            XListView view = (XListView) activity.findViewById(list);
            shown(view, list == R.id.f_fragment_nearby_list_content ? String.valueOf(only.id) : text);
            // Tapping the footer asks for page 2; the empty reply removes the footer while the
            // first row stays listed.
            shown(view, "Load more").performClick();
            TestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return find(view, "Load more") == null;
                }
            });
            assertNotNull(find(view, list == R.id.f_fragment_nearby_list_content ? String.valueOf(only.id) : text));
        }
    }

    @Test
    public void aFailedPageIsAskedAgainAndAReloadStartsAtPageOne() throws Exception {
        String text = "J6 retry " + random.nextInt();
        RegisterResult only = member("8", text, false);
        MainActivity activity = mainInArea("8");
        final List<String> pages = new CopyOnWriteArrayList<>();
        // Starts false and is armed for each tab, so the failure hits only the next matching
        // request.
        final AtomicBoolean fail = new AtomicBoolean();
        Interceptor watch = chain -> {
            HttpUrl url = chain.request().httpUrl();
            // Both lists' request paths contain "/Home"; each request is logged as path plus its
            // Page query value.
            if (url.encodedPath().contains("/Home")) {
                pages.add(url.encodedPath() + " " + url.queryParameter("Page"));
                if (fail.getAndSet(false)) {
                    throw new IOException("connection lost");
                }
            }
            return chain.proceed(chain.request());
        };
        TestSupport.client().interceptors().add(watch);
        try {
            for (int tab = 0; tab < 2; tab++) {
                String path = tab == 0 ? "/BodyShow/Home" : "/UserV2/HomeUserList";
                XListView view = (XListView) activity.findViewById(tab == 0 ? R.id.f_fragment_register_list_content : R.id.f_fragment_nearby_list_content);
                String row = tab == 0 ? text : String.valueOf(only.id);
                shown(view, row);
                // Drops the requests made so far, so only the two footer taps are recorded.
                pages.clear();
                fail.set(true);
                shown(view, "Load more").performClick();
                // the failed page 2 is asked for again; it is empty and ends paging
                shown(view, "Load more").performClick();
                // Paging is over when neither the load-more nor the loading text is on screen.
                TestSupport.await(() -> find(view, "Load more") == null && find(view, "Loading...") == null);
                // Exactly two requests, both for page 2: the failure left the page counter where
                // it was.
                assertEquals(Arrays.asList(path + " 2", path + " 2"), pages);
            }
            // a reload of the grid starts again at page 1
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Calling refreshAdapter on the grid fragment reloads it; the last logged request
                // must be for page 1.
                if (f instanceof NearbyFragment) {
                    ((NearbyFragment) f).refreshAdapter();
                }
            }
            shown((XListView) activity.findViewById(R.id.f_fragment_nearby_list_content), String.valueOf(only.id));
            assertEquals("/UserV2/HomeUserList 1", pages.get(pages.size() - 1));
        } finally {
            TestSupport.client().interceptors().remove(watch);
        }
    }

    @Test
    public void aDoubleTapDuringAFlingClearsTheListAtOnce() throws Exception {
        RegisterResult last = null;
        // Fifteen members in area "1"; the feed row of the last one reads "J6 fling 14".
        for (int i = 0; i < 15; i++) {
            last = member("1", "J6 fling " + i, false);
        }
        MainActivity activity = mainInArea("1");
        for (int tab = 0; tab < 2; tab++) {
            ((ViewPager) activity.findViewById(R.id.f_vp_fragment_main)).setCurrentItem(tab);
            XListView view = (XListView) activity.findViewById(tab == 0 ? R.id.f_fragment_register_list_content : R.id.f_fragment_nearby_list_content);
            String row = tab == 0 ? "J6 fling 14" : String.valueOf(last.id);
            shown(view, row);
            // the fling's next frame comes before page 1 and must not fill rows that are gone
            synchronized (server) {
                view.fling(4000);
                // Two taps on the tab 1 button make the double tap.
                activity.findViewById(R.id.f_bottom_select_1).performClick();
                activity.findViewById(R.id.f_bottom_select_1).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                assertNull(find(view, row));
            }
            // After the monitor is released, the page 1 reply fills the list again.
            shown(view, row);
        }
    }

    @Test
    public void aMainScreenRestoredAfterARotationRefreshesTheFeedItShows() throws Exception {
        member("1", "J6 restored", false);
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 30));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // Recreating the activity before tapping means the double tap works on restored fragments.
        screen.recreate();
        MainActivity activity = screen.get();
        activity.findViewById(R.id.f_bottom_select_1).performClick();
        activity.findViewById(R.id.f_bottom_select_1).performClick();
        shown((XListView) activity.findViewById(R.id.f_fragment_register_list_content), "J6 restored");
    }

    @Test
    public void leavingTheMainScreenBeforeItsRepliesAreShownShowsAndBreaksNothing() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 30));
        ActivityController<MainActivity> screen;
        // the replies wait at the server until the screen is up, and come while it is still open
        synchronized (server) {
            // Building the screen while holding the monitor keeps its replies waiting until setup
            // is done.
            screen = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ShowBatchAlertSayHi", true)).setup();
        }
        // Waits for the held replies, which arrive while the screen is still open.
        TestSupport.awaitReplies();
        // The screen is torn down, then the main looper runs whatever was posted; no shown dialog
        // may be the batch say-hi dialog.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.f_include_batch_hi_alert_member_list));
        }
    }

    @Test
    public void batchSayHiGreetsTheRecommendedMembers() throws Exception {
        // The two women registered just before the man are expected among the recommended members.
        RegisterResult first = TestSupport.register(CoreEnums.Gender.Female, 24);
        RegisterResult second = TestSupport.register(CoreEnums.Gender.Female, 26);
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 30);
        TestSupport.logIn(me);

        MainActivity activity = main(true);
        final Dialog[] dialog = new Dialog[1];
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keeps a dialog that is showing and holds the batch member list; if there are
                // several, the last one wins.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.findViewById(R.id.f_include_batch_hi_alert_member_list) != null) {
                        dialog[0] = d;
                    }
                }
                return dialog[0] != null;
            }
        });
        ListAdapter shown = ((LabelListView) dialog[0].findViewById(R.id.f_include_batch_hi_alert_member_list)).getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < shown.getCount(); i++) {
            // The dialog's adapter items are MemberProfile entries, read for their ids.
            ids.add(((MemberProfile) shown.getItem(i)).Id);
        }
        assertTrue(ids.contains(first.id) && ids.contains(second.id));

        // The bottom button greets everyone listed; the dialog closes, a toast with the success
        // string is shown, and each woman has at least one greeting from the man.
        dialog[0].findViewById(R.id.f_include_batch_hi_alert_bottom_button).performClick();
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog[0].isShowing();
            }
        });
        assertEquals(activity.getString(R.string.nnpghzfdyvnk), ShadowToast.getTextOfLatestToast());
        for (RegisterResult greeted : new RegisterResult[]{first, second}) {
            assertTrue("no say-hi for " + greeted.id, Members.greetings(greeted, me.id) > 0);
        }
    }
}
