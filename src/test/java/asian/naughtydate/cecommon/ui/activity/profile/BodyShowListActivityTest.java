/*
 * Drives the body-show screens end to end under Robolectric. Each test registers and logs in a
 * user, opens the list or edit activity with the intent another screen would start, clicks real
 * views, and passes results between activities with receiveResult the way the framework would.
 * Server state is then checked separately through BodyShowApi calls awaited on a
 * TestSupport.Result, so each test proves both what the screen shows and what the server stored.
 * setUp runs before every test: it clears cached user data, mounts external storage and fixes the
 * media duration that voice handling reads.
 */
package asian.naughtydate.cecommon.ui.activity.profile;

import static asian.naughtydate.cecommon.ui.activity.photo.PhotoPicking.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.BodyShowApi;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.ui.activity.photo.PhotoCropActivity;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.MyProfileActivity;
import asian.naughtydate.co.activity.ProfileNoTitleBarActivity;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** J32 my body shows (list, delete) and J33 publishing one with a photo, a text and a voice. */
@RunWith(RobolectricTestRunner.class)
public class BodyShowListActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
        // Cached user data is cleared so a profile or login left by an earlier test cannot carry
        // into this one.
        LocalCache.getInstance().clearUserData();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports 1800 ms with no preparation delay, so the voice in the
        // publishing test gets a known length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1800, 0));
    }

    /**
     * Reads page 1 from the server: a userId of 0 selects the public home feed and any other id
     * selects that user's own shows. The call blocks until the callback fills the result.
     */
    static List<BodyShow> shows(long userId) throws Exception {
        TestSupport.Result<List<BodyShow>> list = new TestSupport.Result<>();
        if (userId == 0) {
            BodyShowApi.getHomeBodyShows(1, list, null);
        } else {
            BodyShowApi.getBodyShowList(userId, 1, list, null);
        }
        return list.await().value;
    }

    static MyProfileActivity openList() {
        // Replays the start recorded for the profile tab's body-show row, so the list opens with
        // the same intent the app would give it.
        IntentForResult started = fromTabFour(R.id.f_fragment_my_profile_bodyshows_line, MyProfileActivity.class);
        return Robolectric.buildActivity(MyProfileActivity.class, started.intent).setup().get();
    }

    static ListView rows(MyProfileActivity list, int count) throws Exception {
        ListView rows = (ListView) list.findViewById(AppResources.IdRes.ce_activity_my_body_show_list);
        // The adapter is set only after the list loads, so the wait checks it for null before
        // comparing the row count.
        TestSupport.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        return rows;
    }

    @Test
    public void listsMyBodyShowsAndDeletesOne() throws Exception {
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Female, 24);
        TestSupport.logIn(me);
        TestSupport.Result<List<BodyShow>> added = new TestSupport.Result<>();
        // Seeds one show straight through the uploader with a null second argument and a text, so
        // the list has a known row before the screen opens.
        CdnUploader.uploadBodyShow(image("show.jpg", 300, 300).getPath(), null, "At the lake", added);
        added.await();

        ListView rows = rows(openList(), 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("At the lake", ((TextView) row.findViewById(AppResources.IdRes.ce_inflater_my_body_show_content)).getText().toString());
        // With no voice attached, the row hides its player area.
        assertEquals(View.GONE, row.findViewById(AppResources.IdRes.ce_inflater_my_body_show_recording_player_area).getVisibility());

        row.findViewById(AppResources.IdRes.ce_inflater_my_body_show_delete_button).performClick();
        // The delete button asks first, and confirming the latest dialog carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> rows.getAdapter().getCount() == 0);
        // The delete must reach the server and must also set the application's profile-dirty flag.
        assertTrue(shows(me.id).isEmpty());
        assertTrue(DatingApplication.getInstance().isProfileDirty());
    }

    @Test
    public void publishesPhotoTextAndVoiceToTheListAndTheFeed() throws Exception {
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 35);
        TestSupport.logIn(me);
        File image = image("beach.jpg", 640, 480);
        MyProfileActivity list = openList();
        // The list's title-bar right action starts the edit screen for a result. That intent is
        // captured and used to build the real edit activity.
        tapTitleRight(list, AppResources.IdRes.ce_activity_my_body_show_title_bar);
        IntentForResult editing = shadowOf(list).getNextStartedActivityForResult();
        ProfileNoTitleBarActivity edit = Robolectric.buildActivity(ProfileNoTitleBarActivity.class, editing.intent).setup().get();

        edit.findViewById(AppResources.IdRes.f_activity_edit_body_show_selected_photo_button).performClick();
        IntentForResult picking = shadowOf(edit).getNextStartedActivityForResult();
        PhotoCropActivity picker = Robolectric.buildActivity(PhotoCropActivity.class, picking.intent).setup().get();
        pickAndCrop(picker, image);
        // The picker's own result code and intent are passed back, as the framework would do after
        // the crop screen finishes.
        shadowOf(edit).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, edit.findViewById(AppResources.IdRes.f_activity_edit_body_show_photo_area).getVisibility());

        edit.findViewById(AppResources.IdRes.f_activity_edit_body_show_recording_button).performClick();
        IntentForResult recording = shadowOf(edit).getNextStartedActivityForResult();
        RecordingActivity rec = Robolectric.buildActivity(RecordingActivity.class, recording.intent).setup().get();
        // Recording permission is granted through the application flag before pressing, so the
        // press records rather than showing the permission dialog.
        DatingApplication.getInstance().setRecordPermissionGranted(true);
        RecordingActivityTest.record(rec, 1600);
        rec.findViewById(AppResources.IdRes.f_recording_confirm_button).performClick();
        shadowOf(edit).receiveResult(recording.intent, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
        // The label shows whole seconds with the fraction dropped: a 1600 ms press with a player
        // reporting 1800 ms reads 1'.
        assertEquals("1'", ((TextView) edit.findViewById(AppResources.IdRes.f_activity_edit_body_show_recording_duration)).getText().toString());

        ((EditText) edit.findViewById(AppResources.IdRes.f_activity_edit_body_show_text)).setText("Sunset walk");
        tapTitleRight(edit, AppResources.IdRes.f_activity_edit_body_show_title_bar);
        awaitFinish(edit);
        // A successful publish finishes the edit screen with result code 10. That code is then
        // handed to the list, which must show the new row.
        assertEquals(10, shadowOf(edit).getResultCode());

        shadowOf(list).receiveResult(editing.intent, 10, null);
        BodyShow shown = (BodyShow) rows(list, 1).getAdapter().getItem(0);
        assertEquals("Sunset walk", shown.Content);
        // The recording URL must serve back exactly the bytes written as the voice.
        assertArrayEquals(RecordingActivityTest.VOICE, download(shown.RecordingUrl));
        boolean inFeed = false;
        // Page 1 of the home feed must hold the same show id from this user, and |= keeps the
        // check independent of the feed's order.
        for (BodyShow show : shows(0)) {
            inFeed |= show.BodyShowId == shown.BodyShowId && show.UserId == me.id;
        }
        assertTrue(inFeed);
    }

    @Test
    public void submitNeedsAPhotoAndStaysOpenWhenTheUploadFails() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Female, 29));
        File image = image("lost.jpg", 300, 300);
        ProfileNoTitleBarActivity edit = Robolectric.buildActivity(ProfileNoTitleBarActivity.class).setup().get();
        // Submitting with no photo shows the string resource as a toast.
        tapTitleRight(edit, AppResources.IdRes.f_activity_edit_body_show_title_bar);
        assertEquals(edit.getString(AppResources.StringRes.afwvypxxazmc), ShadowToast.getTextOfLatestToast());

        edit.findViewById(AppResources.IdRes.f_activity_edit_body_show_selected_photo_button).performClick();
        IntentForResult picking = shadowOf(edit).getNextStartedActivityForResult();
        // The picker result is fed in directly with an imagePath extra, skipping the crop screen.
        shadowOf(edit).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", image.getPath()));
        // the session is gone: the upload token is refused
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        tapTitleRight(edit, AppResources.IdRes.f_activity_edit_body_show_title_bar);
        String failed = edit.getString(AppResources.StringRes.twfjiqkkfdjc);
        // The upload fails asynchronously, so the test waits for the failure toast rather than
        // checking once.
        TestSupport.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload must not finish the edit screen.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aVoiceThatCannotBeReadFailsThePublishing() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Female, 27));
        ProfileNoTitleBarActivity edit = Robolectric.buildActivity(ProfileNoTitleBarActivity.class).setup().get();
        edit.findViewById(AppResources.IdRes.f_activity_edit_body_show_selected_photo_button).performClick();
        IntentForResult picking = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", image("kept.jpg", 300, 300).getPath()));
        edit.findViewById(AppResources.IdRes.f_activity_edit_body_show_recording_button).performClick();
        IntentForResult recording = shadowOf(edit).getNextStartedActivityForResult();
        // the recorded file is gone by the time the photo is uploaded
        shadowOf(edit).receiveResult(recording.intent, 100, new Intent().putExtra("recordingPath", edit.getCacheDir() + "/gone").putExtra("recordingLength", 3000L));
        tapTitleRight(edit, AppResources.IdRes.f_activity_edit_body_show_title_bar);
        String failed = edit.getString(AppResources.StringRes.twfjiqkkfdjc);
        // Publishing fails on the unreadable voice even though the photo is valid, and the screen
        // stays open.
        TestSupport.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }
}
