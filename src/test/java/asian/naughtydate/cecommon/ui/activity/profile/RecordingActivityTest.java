/*
 * Covers the voice-introduction recorder: press-to-record with permission handling, the too-short
 * and reset paths, and the result handed back to edit profile and uploaded. It also covers
 * reloading an existing recording and how downloads of recordings are cached. The record helper
 * and VOICE are shared with the body-show tests, which use them to check uploaded audio. Two tests
 * use a missing object or a local socket to check that a failed or cut-short download leaves
 * nothing in FileCache.
 */
package asian.naughtydate.cecommon.ui.activity.profile;

import static asian.naughtydate.cecommon.ui.activity.photo.PhotoPicking.download;
import static asian.naughtydate.cecommon.ui.activity.photo.PhotoPicking.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.FileCache;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.utils.VoiceRecorder;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.EditProfileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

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

    /**
     * These bytes are written as the recorded audio and compared with later downloads of it.
     */
    static final byte[] VOICE = "voice-introduction-bytes".getBytes();

    @Before
    public void setUp() {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports 2400 ms with no preparation delay. One test replaces this
        // provider so that a source decodes to nothing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400, 0));
    }

    /** Records for the given time on the press area and writes the microphone's bytes to the recorder's file. */
    static File record(RecordingActivity rec, long ms) throws Exception {
        press(rec, rec.findViewById(AppResources.IdRes.f_recording_press_to_recording), ms);
        // The file is written after the press ends and overwrites any earlier take. Its path is
        // what the confirm result is expected to carry.
        File file = new File(rec.getCacheDir(), "introduction");
        FileOutputStream mic = new FileOutputStream(file);
        mic.write(VOICE);
        mic.close();
        return file;
    }

    static int visibility(RecordingActivity rec, int id) {
        return rec.findViewById(id).getVisibility();
    }

    static String text(RecordingActivity rec, int id) {
        return ((TextView) rec.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsFromEditProfileUploadsAndLoadsTheOldOneBack() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 33));
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.findViewById(R.id.f_fragment_edit_personal_profile_to_recording_area).performClick();
        IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        RecordingActivity rec = Robolectric.buildActivity(RecordingActivity.class, started.intent).setup().get();

        // without the permission a press only shows the permission dialog
        press(rec, rec.findViewById(AppResources.IdRes.f_recording_press_to_recording), 10);
        // Without the permission, the press opens a dialog, and its confirm button is clicked
        // before the permission is granted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(AppResources.IdRes.f_permission_alert_dialog_confirm_button).performClick();

        // once the microphone is granted, a press records
        shadowOf(DatingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A 400 ms take is rejected with the too-short toast and the press area stays. A 1300 ms
        // take is accepted, so the minimum lies between those two lengths.
        record(rec, 400);
        assertEquals(rec.getString(AppResources.StringRes.recording_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(rec, AppResources.IdRes.f_activity_recording_recording_layout));

        record(rec, 1300);
        assertEquals(View.VISIBLE, visibility(rec, AppResources.IdRes.f_activity_recording_play_pause_layout));
        // Playing and then resetting discards the take and brings the press area back.
        rec.findViewById(AppResources.IdRes.f_recording_play_pause).performClick();
        rec.findViewById(AppResources.IdRes.f_recording_reset_button).performClick();
        assertEquals(View.VISIBLE, visibility(rec, AppResources.IdRes.f_activity_recording_recording_layout));

        File file = record(rec, 2100);
        assertEquals("2'", text(rec, AppResources.IdRes.f_recording_audio_duration));
        rec.findViewById(AppResources.IdRes.f_recording_confirm_button).performClick();
        assertTrue(rec.isFinishing());
        assertEquals(100, shadowOf(rec).getResultCode());
        assertEquals(file.getPath(), shadowOf(rec).getResultIntent().getStringExtra("recordingPath"));
        assertTrue(shadowOf(rec).getResultIntent().getLongExtra("recordingLength", 0) >= 2000);

        // edit profile uploads it as the Recording and swaps the button for the icon
        shadowOf(edit).receiveResult(started.intent, 100, shadowOf(rec).getResultIntent());
        View icon = edit.findViewById(R.id.f_fragment_edit_personal_profile_to_recording_icon);
        // The upload runs in the background, so the test waits for the icon before reading the
        // profile.
        TestSupport.await(() -> icon.getVisibility() == View.VISIBLE);
        String url = LocalCache.getInstance().getProfile().Recording;
        TestSupport.Result<MemberProfile> server = new TestSupport.Result<>();
        UserRequests.getProfiles(server, null);
        // The URL saved in the local profile must match the server's Recording field and serve the
        // same bytes.
        assertEquals(url, server.await().value.Recording);
        assertArrayEquals(VOICE, download(url));

        // opened again, the old recording is downloaded and offered for playing
        RecordingActivity again = Robolectric.buildActivity(RecordingActivity.class, started.intent).setup().get();
        TestSupport.await(() -> visibility(again, AppResources.IdRes.f_activity_recording_play_pause_layout) == View.VISIBLE);
        assertEquals("2'", text(again, AppResources.IdRes.f_recording_audio_duration));
        assertArrayEquals(VOICE, Files.readAllBytes(new File(FileCache.getCachedFilePath(url)).toPath()));
    }

    @Test
    public void anUnplayableOldRecordingLeavesThePressAreaForANewOne() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Female, 28));
        File empty = new File(DatingApplication.getInstance().getCacheDir(), "old.m4a");
        empty.createNewFile();
        MemberProfile me = LocalCache.getInstance().getProfile();
        me.Recording = "file://" + empty.getPath();
        LocalCache.getInstance().setProfile(me);
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);    // the decoder finds no audio in it
        RecordingActivity rec = Robolectric.buildActivity(RecordingActivity.class,
                new Intent().putExtra("fromEditProfile", true)).setup().get();
        // Idling the main looper lets the load and its failure run before the layout is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(rec, AppResources.IdRes.f_activity_recording_recording_layout));
    }

    @Test
    public void aRecordingTheServerDoesNotHaveIsNotCached() throws Exception {
        // A download that fails must leave no cache entry for its URL.
        String url = "http://localhost/obj/gone.m4a";
        TestSupport.Result<String> got = new TestSupport.Result<>();
        ServerClient.downloadObject(url, got, null);
        assertNotNull(got.await().error);
        assertFalse(FileCache.isCached(url));
    }

    @Test
    public void aDownloadCutOffMidwayIsNotCached() throws Exception {
        // Port 0 binds any free loopback port, with a backlog of one connection.
        ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = cut.accept()) {
                // The thread reads the request once, then promises 1000 bytes but sends only the
                // five bytes of voice and closes. The client therefore sees the body end early.
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\nvoice".getBytes());
            } catch (IOException e) {
                // the test fails on the cache check
            }
        }).start();
        String url = "http://127.0.0.1:" + cut.getLocalPort() + "/obj/cut.m4a";
        TestSupport.Result<String> got = new TestSupport.Result<>();
        ServerClient.downloadObject(url, got, null);
        // The short body must surface as an error and leave no cache entry behind.
        assertNotNull(got.await().error);
        assertFalse(FileCache.isCached(url));
        cut.close();
    }

    @Test
    public void resumingBeforeAnyStartDoesNotCrash() {
        // Resume and stop are called on a recorder that never started, and the test passes as long
        // as neither call throws.
        VoiceRecorder voice = new VoiceRecorder(DatingApplication.getInstance(), "resumed");
        voice.resumeRecording();
        voice.stopRecording();
    }
}
