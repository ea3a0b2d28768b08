/*
 * Tests the private photo screen end to end. It opens from the profile tab and adds a photo
 * through the upload activity's pick-and-crop flow. It then checks the grid against the server's
 * list and the stored bytes against the cropped file. Finally it long-presses the same grid cell
 * to delete it and checks that the server list is empty.
 */
package asian.naughtydate.cecommon.ui.activity.profile;

import static asian.naughtydate.cecommon.ui.activity.photo.PhotoPicking.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.PhotoInfo;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.ui.activity.photo.PrivatePhotoUploadActivity;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.TitleBarActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** J31 private photos: listed from the server, added through the picker and the upload, deleted on a long press. */
@RunWith(RobolectricTestRunner.class)
public class PrivatePhotoActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
        // Clearing cached user data keeps a previous test's profile out of this one.
        LocalCache.getInstance().clearUserData();
    }

    /**
     * Fetches page 1 of a user's private photos from the server, blocking until the callback
     * returns.
     */
    static List<PhotoInfo> serverPhotos(long userId) throws Exception {
        TestSupport.Result<List<PhotoInfo>> list = new TestSupport.Result<>();
        UserRequests.getPrivatePhotos(userId, 1, list, null);
        return list.await().value;
    }

    @Test
    public void addsThroughThePickerAndDeletesOnLongPress() throws Exception {
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Female, 27);
        TestSupport.logIn(me);
        File image = image("private.jpg", 500, 400);
        IntentForResult started = fromTabFour(R.id.f_fragment_my_profile_private_photo_line, TitleBarActivity.class);
        TitleBarActivity screen = Robolectric.buildActivity(TitleBarActivity.class, started.intent).setup().get();
        GridView grid = (GridView) screen.findViewById(AppResources.IdRes.f_activity_private_photo_list);

        tapTitleRight(screen, AppResources.IdRes.f_activity_private_title_bar);
        IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        PrivatePhotoUploadActivity upload = Robolectric.buildActivity(PrivatePhotoUploadActivity.class, add.intent).setup().get();
        pickAndCrop(upload, image);
        // The upload activity finishes by itself, so its result code is read only after
        // awaitFinish returns.
        awaitFinish(upload);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // Handing RESULT_OK with no data back to the screen must bring the new photo into the
        // grid.
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, null);
        TestSupport.await(() -> grid.getAdapter().getCount() == 1);

        PhotoInfo photo = serverPhotos(me.id).get(0);
        assertEquals(photo.PhotoId, ((PhotoInfo) grid.getAdapter().getItem(0)).PhotoId);
        // The server must hold, byte for byte, the cropped file that the upload activity left in
        // its cache directory.
        assertArrayEquals(Files.readAllBytes(new File(upload.getCacheDir(), "cropped").toPath()), download(photo.PhotoUrl));

        // a long press (not a tap) asks before deleting and opens no viewer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // what was opened before
        }
        // An 800 ms press on the first cell's photo counts as a long press.
        press(screen, grid.getChildAt(0).findViewById(AppResources.IdRes.f_inflater_my_body_show_photo), 800);
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The grid empties only after the confirm button, and the server list must then be empty
        // too.
        TestSupport.await(() -> grid.getAdapter().getCount() == 0);
        assertTrue(serverPhotos(me.id).isEmpty());
    }
}
