package asian.naughtydate.cecommon.ui.activity.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.FileCache;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.EditProfileActivity;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * J29 voice introduction. Robolectric's MediaRecorder and MediaPlayer only keep state: the recorder writes no
 * audio, so the test writes the bytes the microphone would have given; the player decodes nothing, so the test
 * tells it the length a device's decoder would find.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    static final byte[] VOICE = "voice-introduction-bytes".getBytes();

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400, 0));
    }

    /** Holds a finger on the view for the given time and lifts it, through the window as the device delivers touches. */
    static void press(Activity screen, View view, long ms) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records for the given time on the press area; returns the recorder's file. */
    static File hold(RecordingActivity rec, long ms) throws Exception {
        press(rec, rec.findViewById(AppResources.IdRes.f_recording_press_to_recording), ms);
        return new File(rec.getCacheDir(), "introduction");
    }

    static int visibility(RecordingActivity rec, int id) {
        return rec.findViewById(id).getVisibility();
    }

    @Test
    public void recordsFromEditProfileUploadsAndLoadsTheOldOneBack() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 33));
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.findViewById(R.id.f_fragment_edit_personal_profile_to_recording_area).performClick();
        IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        RecordingActivity rec = Robolectric.buildActivity(RecordingActivity.class, started.intent).setup().get();

        // without the permission a press only shows the permission dialog
        hold(rec, 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(AppResources.IdRes.f_permission_alert_dialog_confirm_button).performClick();

        // as DatingApplication finds it at start once the permission was granted
        DatingApplication.getInstance().setRecordPermissionGranted(true);
        hold(rec, 400);
        assertEquals(rec.getString(AppResources.StringRes.recording_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(rec, AppResources.IdRes.f_activity_recording_recording_layout));

        hold(rec, 1300);
        assertEquals(View.VISIBLE, visibility(rec, AppResources.IdRes.f_activity_recording_play_pause_layout));
        rec.findViewById(AppResources.IdRes.f_recording_play_pause).performClick();
        rec.findViewById(AppResources.IdRes.f_recording_reset_button).performClick();
        assertEquals(View.VISIBLE, visibility(rec, AppResources.IdRes.f_activity_recording_recording_layout));

        File file = hold(rec, 2100);
        FileOutputStream mic = new FileOutputStream(file);
        mic.write(VOICE);
        mic.close();
        assertEquals("2'", ((TextView) rec.findViewById(AppResources.IdRes.f_recording_audio_duration)).getText().toString());
        rec.findViewById(AppResources.IdRes.f_recording_confirm_button).performClick();
        assertTrue(rec.isFinishing());
        assertEquals(100, shadowOf(rec).getResultCode());
        assertEquals(file.getPath(), shadowOf(rec).getResultIntent().getStringExtra("recordingPath"));
        assertTrue(shadowOf(rec).getResultIntent().getLongExtra("recordingLength", 0) >= 2000);

        // edit profile uploads it as the Recording and swaps the button for the icon
        shadowOf(edit).receiveResult(started.intent, 100, shadowOf(rec).getResultIntent());
        TestSupport.await(() -> edit.findViewById(R.id.f_fragment_edit_personal_profile_to_recording_icon).getVisibility() == View.VISIBLE);
        String url = LocalCache.getInstance().getProfile().Recording;
        TestSupport.Result<MemberProfile> server = new TestSupport.Result<>();
        UserRequests.getProfiles(server, null);
        assertEquals(url, server.await().value.Recording);
        assertArrayEquals(VOICE, new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes());

        // opened again, the old recording is downloaded and offered for playing
        RecordingActivity again = Robolectric.buildActivity(RecordingActivity.class, started.intent).setup().get();
        TestSupport.await(() -> visibility(again, AppResources.IdRes.f_activity_recording_play_pause_layout) == View.VISIBLE);
        assertEquals("2'", ((TextView) again.findViewById(AppResources.IdRes.f_recording_audio_duration)).getText().toString());
        assertArrayEquals(VOICE, Files.readAllBytes(new File(FileCache.getCachedFilePath(url)).toPath()));
    }
}
