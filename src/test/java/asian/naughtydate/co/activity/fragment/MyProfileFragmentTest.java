/*
 * Robolectric tests of the fourth main tab (the user's own profile) and of the profile-completion
 * prompts that open when that tab is selected. Every test begins from a stub server, an emptied
 * local cache and a freshly registered, logged-in male member. Each test then builds MainActivity,
 * clicks the fourth bottom tab and checks views, started activities and dialogs. The stub server
 * and LocalCache are read back to confirm what the fragment saved. Work done off the main thread
 * is waited for by polling with TestSupport.await, or by idling the main looper.
 */
package asian.naughtydate.co.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.ui.activity.photo.HeadPhotoUploadActivity;
import asian.naughtydate.cecommon.utils.ProfileOptions;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.EditProfileActivity;
import asian.naughtydate.co.activity.MainActivity;
import asian.naughtydate.co.activity.MyProfileActivity;
import asian.naughtydate.co.activity.ProfileSettingActivity;
import asian.naughtydate.co.activity.TitleBarActivity;
import asian.naughtydate.co.activity.VipActivity;
import asian.naughtydate.co.adapter.AlbumGridAdapter;

import it.sephiroth.android.library.widget.HListView;
import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** J24 my profile (tab 4) and J25 the completion prompts shown when the tab is selected. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {

    /**
     * The member registered in setUp; its id appears in the expected name and ID texts and in the
     * uploaded photo contents.
     */
    private RegisterResult account;
    private MainActivity main;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Kept so a test can hold the server's monitor and stop its replies from leaving until the
        // screen is built.
        server = TestSupport.start();
        // Clears cached user data so nothing carries over from an earlier test into the profile
        // the tab shows.
        LocalCache.getInstance().clearUserData();
        account = TestSupport.register(CoreEnums.Gender.Male, 30);
        TestSupport.logIn(account);
    }

    private void openTab4() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.f_bottom_select_4).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the view's text matches, because the fragment fills some texts only after server
     * replies arrive.
     */
    private void awaitText(final int id, final String expected) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(id).equals(expected);
            }
        });
    }

    /**
     * Writes the given text into a temporary .jpg and returns its path; each caller builds that
     * text from a label and the account id.
     */
    private static String photo(String content) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file.getPath();
    }

    private static void addPrivatePhoto(String content) throws Exception {
        TestSupport.Result<MemberProfile> added = new TestSupport.Result<>();
        // Waits for the upload's reply and asserts that it carried a profile, so the server holds
        // the photo before the tab loads.
        CdnUploader.uploadCloudObject(photo(content), CoreEnums.CloudObjectType.PrivatePhoto, added, null);
        assertNotNull(added.await().value);
    }

    /** The thumbnails a horizontal list shows (its row inside the scroller). */
    private static int shown(HListView list) {
        // The list's first child is the scroller and that scroller's first child is the row of
        // thumbnails, so the row's child count is the number shown.
        return ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildCount();
    }

    /**
     * Clicks a view, then checks that the next activity started for a result is the expected
     * screen, and returns it so callers can read its request code.
     */
    private IntentForResult opened(int viewId, Class<?> screen) {
        main.findViewById(viewId).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    @Test
    public void showsMyProfileAndOpensItsScreens() throws Exception {
        // One private photo and one body show are uploaded first, and the member is made a Diamond
        // VIP, so each count, list and VIP icon has something to show.
        addPrivatePhoto("private " + account.id);
        TestSupport.Result<List<BodyShow>> show = new TestSupport.Result<>();
        CdnUploader.uploadBodyShow(photo("show " + account.id), null, "hello", show);
        assertNotNull(show.await().value);
        StubServer.setVipLevelForTest(account.id, CoreEnums.VipLevel.DiamondVip, 30);
        // Logs in again after the uploads and the VIP change, before the tab is built and reads
        // the profile.
        TestSupport.logIn(account);

        openTab4();
        assertEquals(String.valueOf(account.id), text(R.id.f_fragment_my_profile_user_name));
        assertEquals("ID: " + account.id, text(R.id.f_fragment_my_profile_id_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.f_fragment_my_profile_vip_icon).getVisibility());
        assertEquals("1 body shows", text(R.id.f_fragment_my_profile_bodyshows_count_text));
        assertEquals("1 private photos", text(R.id.f_fragment_my_profile_private_photo_count_text));
        assertEquals("Profile complete: 0%", text(R.id.f_fragment_my_profile_profile_ration));
        final HListView shows = (HListView) main.findViewById(R.id.f_fragment_my_profile_bodyshows_list);
        final HListView photos = (HListView) main.findViewById(R.id.f_fragment_my_profile_private_photo_list);
        // The thumbnail lists fill after their data arrives, so the test waits until each shows
        // exactly one item.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(shows) == 1 && shown(photos) == 1;
            }
        });

        // The support library packs the fragment's index into the upper 16 bits of the request
        // code, so masking with 0xffff leaves the code the fragment passed, here 1 to 4.
        assertEquals(1, opened(R.id.f_fragment_my_profile_head_icon, HeadPhotoUploadActivity.class).requestCode & 0xffff);
        assertEquals(2, opened(R.id.f_fragment_my_profile_bodyshows_line, MyProfileActivity.class).requestCode & 0xffff);
        assertEquals(3, opened(R.id.f_fragment_my_profile_private_photo_line, TitleBarActivity.class).requestCode & 0xffff);
        assertEquals(4, opened(R.id.f_fragment_edit_profile, EditProfileActivity.class).requestCode & 0xffff);
        // The VIP and setting screens start without a result, so they are read with
        // getNextStartedActivity instead of opened().
        main.findViewById(R.id.f_fragment_profile_buy_vip).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.f_fragment_my_profile_setting_line).performClick();
        assertEquals(ProfileSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privatePhotosReachTheirListOnTheMainThread() throws Exception {
        addPrivatePhoto("main thread " + account.id);
        TestSupport.logIn(account);
        // the replies wait at the server until the screen is up
        synchronized (server) {
            // Building the tab while holding the server's monitor makes the fragment send its
            // requests before any reply can come back.
            openTab4();
        }
        TestSupport.awaitReplies();
        // Reads the fragment's private adapter through reflection; the loop keeps the adapter of
        // the MyProfileFragment found among the activity's fragments.
        Field field = MyProfileFragment.class.getDeclaredField("privatePhotoAdapter");
        field.setAccessible(true);
        AlbumGridAdapter photos = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            photos = f instanceof MyProfileFragment ? (AlbumGridAdapter) field.get(f) : photos;
        }
        // the reply is in, but the list's data changes only when the main thread takes it
        assertEquals(0, photos.getCount());
        // Idling the main looper runs the posted update, and only then does the adapter hold the
        // one uploaded photo.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, photos.getCount());
    }

    @Test
    public void returnFromPhotoScreensReloadsTheProfileWhenMarkedChanged() throws Exception {
        // Checks that the tab reloads the profile on return from a photo screen when the matching
        // application flag is set, even though the result is RESULT_CANCELED.
        openTab4();
        IntentForResult privatePhotos = opened(R.id.f_fragment_my_profile_private_photo_line, TitleBarActivity.class);
        addPrivatePhoto("first " + account.id);
        // The photo is added behind the fragment's back; the needRefresh flag alone is what makes
        // the returned tab fetch the new count.
        DatingApplication.getInstance().setNeedRefresh(true);
        shadowOf(main).receiveResult(privatePhotos.intent, Activity.RESULT_CANCELED, null);
        awaitText(R.id.f_fragment_my_profile_private_photo_count_text, "1 private photos");
        assertEquals(1, LocalCache.getInstance().getProfile().PrivatePhotosCount);

        IntentForResult bodyShows = opened(R.id.f_fragment_my_profile_bodyshows_line, MyProfileActivity.class);
        // A second photo added before returning from the body-show screen shows that the
        // bodyShowChanged flag also reloads the whole profile, so the private count reaches 2.
        addPrivatePhoto("second " + account.id);
        DatingApplication.getInstance().setBodyShowChanged(true);
        shadowOf(main).receiveResult(bodyShows.intent, Activity.RESULT_CANCELED, null);
        awaitText(R.id.f_fragment_my_profile_private_photo_count_text, "2 private photos");
        // After the reload the application no longer reports the profile as dirty.
        assertFalse(DatingApplication.getInstance().isProfileDirty());
    }

    private static AlertDialog prompt() {
        // Robolectric's latest alert dialog; each answered prompt is replaced by the next, so this
        // returns the prompt on screen.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int id) {
        // Fails if the dialog has already closed, so each click proves that its prompt is still
        // open.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
    }

    @Test
    public void promptsSaveEachAnsweredFieldAndEndWithTheHeadIcon() throws Exception {
        openTab4();
        click(prompt(), R.id.f_include_intercept_select_weight_confirm_button); // income
        click(prompt(), R.id.f_include_intercept_profile_skip_button); // height
        click(prompt(), R.id.f_include_intercept_select_height_confirm_button); // education
        click(prompt(), R.id.f_include_intercept_profile_skip_button); // work
        AlertDialog nickname = prompt();
        ((EditText) nickname.findViewById(R.id.f_include_intercept_nickname_edit_text)).setText("Leo");
        click(nickname, R.id.f_include_intercept_introduction_confirm_button);
        AlertDialog headIcon = prompt();
        click(headIcon, R.id.f_include_intercept_upload_head_icon_view);
        // Choosing to upload a head icon closes the last prompt and starts the upload screen with
        // request code 31.
        assertFalse(headIcon.isShowing());
        IntentForResult upload = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HeadPhotoUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        assertEquals(31, upload.requestCode & 0xffff);

        // the pickers open on the option below the middle; birthday, height 0 and weight 0 count as filled
        awaitText(R.id.f_fragment_my_profile_profile_ration, "Profile complete: 35%");
        // Fetches the profile back from the server to prove that each answered field was saved
        // there, and that the skipped work field stayed empty.
        TestSupport.Result<MemberProfile> server = new TestSupport.Result<>();
        UserRequests.getProfiles(server, null);
        MemberProfile profile = server.await().value;
        assertEquals("Leo", profile.Name);
        assertEquals(ProfileOptions.getIncomeOptions().get(2).key, profile.Income);
        assertEquals(ProfileOptions.getEducationOptions().get(2).key, profile.Education);
        assertEquals("", profile.Work);
        // The local cache holds the new nickname too, not only the server.
        assertEquals("Leo", LocalCache.getInstance().getProfile().Name);
    }

    @Test
    public void aFilledProfileIsOnlyAskedForTheHeadIconAndCancelEndsThePrompts() throws Exception {
        // with birthday, height and weight: 40
        String[][] fields = {{"name", "Max"}, {"description", "Hi"}, {"income", "Income 1"}, {"education", "Education 1"}};
        for (String[] field : fields) {
            TestSupport.Result<MemberProfile> set = new TestSupport.Result<>();
            UserRequests.setProfileValue(field[0], field[1], set, null);
            LocalCache.getInstance().setProfile(set.await().value);
        }
        // Marks the cached profile as modified before the tab opens.
        LocalCache.getInstance().setModifyProfile(true);

        openTab4();
        AlertDialog headIcon = prompt();
        assertNotNull(headIcon.findViewById(R.id.f_include_intercept_upload_head_icon_view));
        click(headIcon, R.id.f_include_intercept_upload_head_icon_cancel);
        assertFalse(headIcon.isShowing());
        // After cancel, the head-icon dialog is still the latest one, so cancelling opens no
        // further prompt.
        assertEquals(headIcon, prompt());
    }
}
