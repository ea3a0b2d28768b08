/*
 * Exercises the two full-screen photo viewers, PhotoViewActivity and ViewPhotosActivity2, on data
 * held by the server or built in the test. Static helpers register a member with a private photo
 * and a body show, open the viewer from her profile grid, read a text view, and read the love
 * count back as the owner. The tests cover loving and greeting a body show, reporting and blocking
 * from it, deleting own photos and posts, which pages offer delete, how many pages each pager
 * keeps, and a recording that arrives late. ViewPhotosActivity2 receives its data through static
 * pending fields that must be set before it is built.
 */
package asian.naughtydate.cecommon.ui.activity.photo;

import static asian.naughtydate.co.activity.UserDetailActivityTest.awaitReport;
import static asian.naughtydate.co.activity.UserDetailActivityTest.idle;
import static asian.naughtydate.co.activity.UserDetailActivityTest.photoFile;
import static asian.naughtydate.co.activity.UserDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.PhotoInfo;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.BodyShowApi;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.ui.activity.profile.PrivatePhotoActivity;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.DateUtils;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.Members;
import asian.naughtydate.co.activity.UserDetailActivity;
import asian.naughtydate.co.activity.UserDetailActivityTest;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J16: full-screen photos from a profile and from the own private photos; J15 from a photo page. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
        // The launcher sets it on every start (RouterActivity.autoLogin).
        DatingApplication.getInstance().setAppVersion(CoreEnums.AppVersion.Version_F);
    }

    /** A member (logged in as her) with one private photo and one body show. */
    static RegisterResult memberWithBodyShow() throws Exception {
        // The body show upload below runs in her session, so the post belongs to her.
        RegisterResult her = UserDetailActivityTest.member(CoreEnums.Gender.Female, 25, "Ivy");
        TestSupport.Result<List<BodyShow>> added = new TestSupport.Result<>();
        // The text "Sunny day" is what the viewer tests later look for on the body show page; the
        // second argument is passed as null.
        CdnUploader.uploadBodyShow(photoFile(), null, "Sunny day", added);
        added.await();
        return her;
    }

    /** The viewer as the member's photo grid opens it at the first photo. */
    static PhotoViewActivity openFromProfile(long memberId) throws Exception {
        // The profile is opened as whoever is logged in at the time, so callers log in as the
        // viewer first.
        UserDetailActivity profile = UserDetailActivityTest.open(memberId);
        GridView photos = (GridView) profile.findViewById(R.id.f_activity_user_detail_photos_list);
        // performItemClick needs a view, so one is built from the adapter for position 0 and
        // clicked at position 0.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        // PhotoViewActivity is started here without a result request, so the plain
        // started-activity queue holds its intent.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
    }

    static String text(PhotoViewActivity viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    /**
     * Logs in as the owner and leaves that session in place, so callers use it only as a final
     * check.
     */
    static int loveCountOnServer(RegisterResult owner) throws Exception {
        TestSupport.logIn(owner);
        TestSupport.Result<List<BodyShow>> shows = new TestSupport.Result<>();
        BodyShowApi.getBodyShowList(owner.id, 1, shows, null);
        // Reads the first post on page 1 of her list; she has only the one body show.
        return shows.await().value.get(0).LoveCount;
    }

    @Test
    public void lovingABodyShowCountsOncePerUserAndPagesShowTheirInfo() throws Exception {
        RegisterResult her = memberWithBodyShow();
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 30);
        StubServer.setVipLevelForTest(me.id, CoreEnums.VipLevel.DiamondVip, 30);
        TestSupport.logIn(me);

        PhotoViewActivity viewer = openFromProfile(her.id);
        ViewPager pager = (ViewPager) viewer.findViewById(AppResources.IdRes.f_activity_view_photos_view_pager);
        // Two pages: her body show and her private photo.
        assertEquals(2, pager.getAdapter().getCount());
        List<String> shown = texts(viewer.getWindow().getDecorView());
        // The post was published during the test, so the page shows today's date in DateUtils'
        // date-only format.
        assertTrue(shown.contains(DateUtils.formatDateOnly(new Date())));
        assertTrue(shown.contains("Sunny day"));
        assertEquals("0", text(viewer, AppResources.IdRes.f_activity_view_photos_love_count));

        View love = viewer.findViewById(AppResources.IdRes.f_activity_view_photos_bodyshow_love_icon);
        love.performClick();
        // Idling lets the love request complete before the count is read; the undo that follows is
        // read without idling, so the decrement must show at once.
        idle();
        assertEquals("1", text(viewer, AppResources.IdRes.f_activity_view_photos_love_count));
        love.performClick();
        assertEquals("0", text(viewer, AppResources.IdRes.f_activity_view_photos_love_count));
        // Loving again after the undo must leave one love from this user, which the server count
        // at the end confirms.
        love.performClick();
        idle();
        assertEquals("1", text(viewer, AppResources.IdRes.f_activity_view_photos_love_count));

        // Page 1 is the private photo: it carries the photos_title text, no body show text, and no
        // visible report action in the title bar.
        pager.setCurrentItem(1);
        idle();
        shown = texts(viewer.getWindow().getDecorView());
        assertTrue(shown.contains(viewer.getString(AppResources.StringRes.photos_title)));
        assertFalse(shown.contains("Sunny day"));
        assertFalse(((TitleBarView) viewer.findViewById(AppResources.IdRes.f_activity_view_photo_title_bar_view)).getRightAreaView().isShown());
        pager.setCurrentItem(0);                                // back on the body show, say-hi is offered again
        // Coming back to page 0 must show the say-hi icon again after the photo page.
        assertTrue(viewer.findViewById(AppResources.IdRes.f_activity_view_photos_say_hi_icon).isShown());

        // Seen again, the count holds my love and the icon shows it.
        viewer = openFromProfile(her.id);
        assertEquals("1", text(viewer, AppResources.IdRes.f_activity_view_photos_love_count));
        // Called last because loveCountOnServer switches the session to her.
        assertEquals(1, loveCountOnServer(her));
    }

    @Test
    public void sayHiOnABodyShowPageGreetsItsOwnerOnce() throws Exception {
        RegisterResult her = memberWithBodyShow();
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 30);
        TestSupport.logIn(me);

        openFromProfile(her.id).findViewById(AppResources.IdRes.f_activity_view_photos_say_hi_icon).performClick();
        // The second click happens only once the cache records her as loved, so it tests a repeat
        // greeting and not a race with the first one.
        TestSupport.await(() -> LocalCache.getInstance().containsLoved(her.id));
        openFromProfile(her.id).findViewById(AppResources.IdRes.f_activity_view_photos_say_hi_icon).performClick();
        idle();
        // Two clicks from two viewer instances still add up to a single greeting on her side.
        assertEquals(1, Members.greetings(her, me.id));
    }

    @Test
    public void reportAndBlockFromABodyShowPage() throws Exception {
        RegisterResult her = memberWithBodyShow();
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 30);
        TestSupport.logIn(me);

        PhotoViewActivity viewer = openFromProfile(her.id);
        View decor = viewer.getWindow().getDecorView();
        // The report action is the title bar's right area, which is shown on a body show page of
        // another member.
        View report = ((TitleBarView) viewer.findViewById(AppResources.IdRes.f_activity_view_photo_title_bar_view)).getRightAreaView();
        assertTrue(report.isShown());
        report.performClick();
        idle();
        decor.findViewById(AppResources.IdRes.ce_dialog_report_and_blacklist_report).performClick();
        idle();
        ListView reasons = (ListView) decor.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        // Picks the second reason in the dialog list; awaitReport then waits for one report from
        // me about her.
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        awaitReport(me.id, her.id, 1);

        report.performClick();
        idle();
        decor.findViewById(AppResources.IdRes.ce_dialog_report_and_blacklist_blacklist).performClick();
        // Choosing the blacklist finishes the viewer at once with result 18 and a "blacklist" flag
        // for the opening screen, while the block itself is awaited because it lands later.
        assertTrue(viewer.isFinishing());
        assertEquals(18, shadowOf(viewer).getResultCode());
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("blacklist", false));
        // Copied into a final local so the anonymous Callable can read it.
        final long blocked = her.id;
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageManager.getInstance().isBlocked(blocked);
            }
        });
    }

    @Test
    public void deletingAnOwnPrivatePhotoLeavesTheRest() throws Exception {
        RegisterResult me = UserDetailActivityTest.member(CoreEnums.Gender.Female, 22, "Amy");
        TestSupport.Result<MemberProfile> added = new TestSupport.Result<>();
        // Adds a second private photo to the one member() gives her, so the grid is expected to
        // show two.
        CdnUploader.uploadCloudObject(photoFile(), CoreEnums.CloudObjectType.PrivatePhoto, added, null);
        added.await();
        TestSupport.logIn(me);
        // Reset before the screen opens so the profile is not already marked as changed before the
        // delete.
        DatingApplication.getInstance().setProfileChanged(false);

        PrivatePhotoActivity photos = Robolectric.buildActivity(PrivatePhotoActivity.class).setup().get();
        final GridView grid = (GridView) photos.findViewById(AppResources.IdRes.f_activity_private_photo_list);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        // The photo view inside the first cell is clicked, not the cell itself, and it starts the
        // viewer for a result.
        grid.getAdapter().getView(0, null, grid).findViewById(AppResources.IdRes.f_inflater_my_body_show_photo).performClick();
        Intent intent = shadowOf(photos).getNextStartedActivityForResult().intent;
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        // On one's own photos, the say-hi slot is labeled delete_photo and its icon asks to
        // delete.
        assertEquals(viewer.getString(AppResources.StringRes.delete_photo), text(viewer, AppResources.IdRes.f_activity_view_say_hi_text));

        viewer.findViewById(AppResources.IdRes.f_activity_view_photos_say_hi_icon).performClick();
        // Confirms the delete in the latest alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final ViewPager pager = (ViewPager) viewer.findViewById(AppResources.IdRes.f_activity_view_photos_view_pager);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 1;
            }
        });
        // A successful delete marks the profile dirty so other screens know to refresh it.
        assertTrue(DatingApplication.getInstance().isProfileDirty());
        TestSupport.Result<List<PhotoInfo>> left = new TestSupport.Result<>();
        UserRequests.getPrivatePhotos(me.id, 1, left, null);
        // The server keeps one of the two photos, the one that was not deleted.
        assertEquals(1, left.await().value.size());
    }

    @Test
    public void ownPhotoPageAfterABodyShowPageOffersDelete() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Female, 24));
        BodyShow show = new BodyShow();
        show.PhotoUrl = "file:///show.jpg";
        show.PublishTime = new Date();
        PhotoInfo photo = new PhotoInfo();
        photo.PhotoUrl = "file:///photo.jpg";
        // One body show and one photo with file URLs; the "userId" extra set to the current user
        // makes both pages the user's own.
        Intent intent = PhotoViewActivity.createIntent(RuntimeEnvironment.getApplication(), Arrays.asList(show),
                Arrays.asList(photo), null, 0).putExtra("userId", CurrentUser.getUserId());
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        ((ViewPager) viewer.findViewById(AppResources.IdRes.f_activity_view_photos_view_pager)).setCurrentItem(1);
        // After the pager moves to page 1, the photo page that follows the body show page shows
        // the icon labeled delete_photo.
        assertTrue(viewer.findViewById(AppResources.IdRes.f_activity_view_photos_say_hi_icon).isShown());
        assertEquals(viewer.getString(AppResources.StringRes.delete_photo), text(viewer, AppResources.IdRes.f_activity_view_say_hi_text));
    }

    @Test
    public void viewersDropThePagesTheyLeaveBehind() throws Exception {
        List<String> urls = Arrays.asList("file:///a.jpg", "file:///b.jpg", "file:///c.jpg", "file:///d.jpg");
        // ViewPhotosActivity2 takes its URLs from a static field, which must be set before the
        // activity is built.
        ViewPhotosActivity2.pendingUrls = urls;
        ViewPager second = (ViewPager) Robolectric.buildActivity(ViewPhotosActivity2.class).setup().get()
                .findViewById(asian.naughtydate.cecommon.R.id.ce_activity_view_photos_view_pager);
        // PhotoViewActivity receives the same four URLs through createIntent, with no shows or
        // photos, starting at index 0.
        Intent intent = PhotoViewActivity.createIntent(RuntimeEnvironment.getApplication(), null, null, urls, 0);
        ViewPager first = (ViewPager) Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get()
                .findViewById(AppResources.IdRes.f_activity_view_photos_view_pager);
        for (int i = 1; i < urls.size(); i++) {
            second.setCurrentItem(i, false);
            // Both pagers step together from page 0 to page 3 without smooth scrolling.
            first.setCurrentItem(i, false);
        }
        assertEquals(2, second.getChildCount());                // the page shown and the one before it
        assertEquals(2, first.getChildCount());
    }

    /** ViewPhotosActivity2, the other viewer, on the own posts: a delete shows the page the pager lands on. */
    @Test
    public void afterADeleteTheOwnViewerShowsThePageItLandsOn() throws Exception {
        // She uploads two posts and one private photo, which gives the viewer three pages.
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Female, 29);
        for (String text : new String[]{"First post", "Second post"}) {
            TestSupport.Result<List<BodyShow>> added = new TestSupport.Result<>();
            CdnUploader.uploadBodyShow(photoFile(), null, text, added);
            added.await();
        }
        TestSupport.Result<MemberProfile> photo = new TestSupport.Result<>();
        CdnUploader.uploadCloudObject(photoFile(), CoreEnums.CloudObjectType.PrivatePhoto, photo, null);
        photo.await();
        TestSupport.logIn(me);
        TestSupport.Result<List<BodyShow>> posts = new TestSupport.Result<>();
        BodyShowApi.getBodyShowList(me.id, 1, posts, null);
        TestSupport.Result<List<PhotoInfo>> photos = new TestSupport.Result<>();
        UserRequests.getPrivatePhotos(me.id, 1, photos, null);
        // The lists fetched as her are handed to the viewer through its static fields, so the
        // pages match what the server holds.
        ViewPhotosActivity2.pendingPosts = posts.await().value;
        ViewPhotosActivity2.pendingPhotos = photos.await().value;
        // The second post's text, expected on page 0 once the first post is deleted.
        String second = posts.value.get(1).Content;

        // The "UserId" extra names her, the logged-in user, so the viewer offers delete on her own
        // pages.
        ViewPhotosActivity2 viewer = Robolectric.buildActivity(ViewPhotosActivity2.class, new Intent().putExtra("UserId", me.id)).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(asian.naughtydate.cecommon.R.id.ce_activity_view_photos_view_pager);
        TextView content = (TextView) viewer.findViewById(asian.naughtydate.cecommon.R.id.ce_activity_view_photos_content_text_view);
        deleteShown(viewer);                                    // the first post: page 0 now holds the second
        // The adapter shrinks asynchronously, so the test waits for two pages before reading the
        // text.
        TestSupport.await(() -> pager.getAdapter().getCount() == 2);
        assertEquals(second, content.getText().toString());
        pager.setCurrentItem(1);                                // the photo, the last page: the pager falls back to 0
        deleteShown(viewer);
        TestSupport.await(() -> pager.getAdapter().getCount() == 1);
        // With one page left, the content text must still be visible and not hidden along with the
        // deleted page.
        assertTrue(content.isShown());
    }

    /**
     * Taps the bottom-right icon of the page shown and confirms with the positive button of the
     * latest MaterialDialog.
     */
    static void deleteShown(ViewPhotosActivity2 viewer) {
        viewer.findViewById(asian.naughtydate.cecommon.R.id.ce_activity_view_photos_bottom_right_icon_view).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A post's recording that arrives after the user moved on stays off the page now shown. */
    @Test
    public void aLateRecordingStaysOffTheNextPage() throws Exception {
        // Every media source reports a 2400 ms duration with no preparation delay, so the
        // recording can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400, 0));
        BodyShow voiced = new BodyShow();
        voiced.PhotoUrl = "file:///voiced.jpg";
        // Only the first post has a recording; the second post has none.
        voiced.RecordingUrl = "file://" + photoFile();
        BodyShow plain = new BodyShow();
        plain.PhotoUrl = "file:///plain.jpg";
        voiced.PublishTime = plain.PublishTime = new Date();
        ViewPhotosActivity2.pendingPosts = Arrays.asList(voiced, plain);
        // The pager moves to page 1 after create but before start and resume, so anything the
        // recording of page 0 triggers arrives after the switch.
        ActivityController<ViewPhotosActivity2> controller = Robolectric.buildActivity(ViewPhotosActivity2.class).create();
        ((ViewPager) controller.get().findViewById(asian.naughtydate.cecommon.R.id.ce_activity_view_photos_view_pager)).setCurrentItem(1);
        controller.start().resume().visible();
        idle();
        // The recording area of the plain post now shown must remain INVISIBLE once the late work
        // has run.
        assertEquals(View.INVISIBLE, controller.get().findViewById(asian.naughtydate.cecommon.R.id.ce_activity_view_photos_recording_area).getVisibility());
    }
}
