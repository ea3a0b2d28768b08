/*
 * Runs the photo selection screens on real JPEG files that PhotoPicking writes to the Pictures
 * folder. Results are passed between screens by hand: each started intent is read from the shadow
 * activity, the next screen is built from it, and its result is handed back with receiveResult.
 * The checks cover the head photo flow from tab four through android-crop to the server, the
 * compress flow reached by a long press through the crop pager, a failed write, cancelled and
 * failed crops, an expired session, and how many pages the crop pager keeps.
 */
package asian.naughtydate.cecommon.ui.activity.photo;

import static asian.naughtydate.cecommon.ui.activity.photo.PhotoPicking.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.co.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** J30 (head photo) and J34 (pick, crop, compress): a real image file picked, cropped by android-crop, handed on. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectTest {

    @Before
    public void setUp() {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
    }

    @Test
    public void headPhotoFromTabFourIsCroppedUploadedAndServed() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Female, 26));
        File image = image("head.jpg", 400, 300);
        IntentForResult started = fromTabFour(R.id.f_fragment_my_profile_head_icon, HeadPhotoUploadActivity.class);
        // The screen is built from the intent tab four actually started, so any extras the profile
        // tab passes are included.
        HeadPhotoUploadActivity screen = Robolectric.buildActivity(HeadPhotoUploadActivity.class, started.intent).setup().get();
        pickAndCrop(screen, image);
        awaitFinish(screen);
        // RESULT_OK from the head photo screen is checked only after it finishes on its own once
        // the crop result arrives.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // the cached profile names the uploaded photo, the server serves the cropped bytes under it
        MemberProfile cached = LocalCache.getInstance().getProfile();
        // The crop wrote a file named cropped into the screen's cache folder, and the big icon URL
        // must serve exactly those bytes.
        assertArrayEquals(Files.readAllBytes(new File(screen.getCacheDir(), "cropped").toPath()), download(cached.BigIconUrl));
        // The small icon is only checked to be non-empty, because its bytes need not match the
        // cropped file.
        assertTrue(download(cached.IconUrl).length > 0);
        TestSupport.Result<MemberProfile> again = new TestSupport.Result<>();
        // A new profile request returns the same big icon URL, which shows the upload reached the
        // server and not just the local cache.
        UserRequests.getProfiles(again, null);
        assertEquals(cached.BigIconUrl, again.await().value.BigIconUrl);
    }

    @Test
    public void longPressOpensCropPagerThenCompressReturnsSmallerJpeg() throws Exception {
        // A 1500 by 1000 source ends as 600 by 600, so cropping and compressing together must
        // produce that square whatever the input shape.
        File image = image("big.jpg", 1500, 1000);
        CompressImageActivity screen = Robolectric.buildActivity(CompressImageActivity.class).setup().get();
        GridView grid = grid(screen.findViewById(AppResources.IdRes.image_grid));
        int at = position(screen, image);
        // The long-click listener is called directly, with no item view, at the image's grid
        // position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, at, at);

        IntentForResult pager = shadowOf(screen).getNextStartedActivityForResult();
        CropPhotoActivity cropPager = Robolectric.buildActivity(CropPhotoActivity.class, pager.intent).setup().get();
        // The crop pager's title bar confirm must be visible; tapping it starts android-crop,
        // which crop() runs and answers.
        tapTitleRight(cropPager, asian.naughtydate.cecommon.R.id.ce_activity_view_photo_selected_title_bar);
        crop(cropPager);
        awaitFinish(cropPager);
        // The pager's own result is handed back to the compress screen by hand, which then
        // finishes with its final result.
        shadowOf(screen).receiveResult(pager.intent, shadowOf(cropPager).getResultCode(), shadowOf(cropPager).getResultIntent());

        awaitFinish(screen);
        // 100 is the compress screen's success code, and the "ImagePath" extra names the output
        // file.
        assertEquals(100, shadowOf(screen).getResultCode());
        File out = new File(shadowOf(screen).getResultIntent().getStringExtra("ImagePath"));
        assertEquals(screen.getCacheDir(), out.getParentFile());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), size);
        assertEquals(600, size.outWidth);
        assertEquals(600, size.outHeight);
    }

    @Test
    public void aFailedWriteOfTheCompressedImageReportsFailure() throws Exception {
        File image = image("kept.jpg", 300, 300);
        CompressImageActivity screen = Robolectric.buildActivity(CompressImageActivity.class).setup().get();
        pick(screen, image);
        // The crop intent is taken but its screen never runs; a crop result is supplied below.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // the storage takes no file: where the cache folder was, a file now stands
        File cache = screen.getCacheDir();
        // The cache folder is moved aside and replaced by a plain file of the same name, so any
        // write into it fails.
        File away = new File(cache.getPath() + ".away");
        assertTrue(cache.renameTo(away) && cache.createNewFile());
        // EXTRA_OUTPUT points at the readable original, so only writing the compressed copy can
        // fail.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image)));
        // -100 is the failure code the compress screen sets when that write fails.
        assertEquals(-100, shadowOf(screen).getResultCode());
        // Puts the real cache folder back so later steps and tests find it.
        assertTrue(cache.delete() && away.renameTo(cache));
    }

    @Test
    public void cropPagerDropsThePagesItLeavesBehind() throws Exception {
        // Four paths are enough that, by the last page, two pages lie behind the current one.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg", "d.jpg"));
        CropPhotoActivity screen = Robolectric.buildActivity(CropPhotoActivity.class,
                new Intent().putStringArrayListExtra("image_paths", paths)).setup().get();
        ViewPager pager = screen.findViewById(asian.naughtydate.cecommon.R.id.ce_activity_view_photo_selected_view_pager);
        for (int i = 1; i < paths.size(); i++) {
            // Each move is made without smooth scrolling, so the pager settles on the page at
            // once.
            pager.setCurrentItem(i, false);
        }
        assertEquals(2, pager.getChildCount());                   // the page shown and the one before it
    }

    @Test
    public void cancelledOrFailedCropAndFailedUploadKeepTheScreenOpen() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 41));
        File first = image("first.jpg", 300, 300);
        File second = image("second.jpg", 300, 300);
        HeadPhotoUploadActivity screen = Robolectric.buildActivity(HeadPhotoUploadActivity.class).setup().get();
        // Read once before any pick, so the same right-area view is checked after each failed
        // crop.
        View confirm = ((TitleBarView) screen.findViewById(AppResources.IdRes.ce_title_bar_view)).getRightAreaView();

        pick(screen, first);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A cancelled crop with no data must leave the confirm area unclickable.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertFalse(confirm.isClickable());
        pick(screen, second);
        crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A result code of 404 with an "error" extra makes the screen show that exception's
        // message as a toast.
        shadowOf(screen).receiveResult(crop, 404, new Intent().putExtra("error", new IllegalStateException("unreadable image")));
        assertEquals("unreadable image", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isClickable());

        // the session is gone: the upload token is refused and the screen stays for another try
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        pickAndCrop(screen, first);
        String failed = screen.getString(AppResources.StringRes.twfjiqkkfdjc);
        // The refusal comes back asynchronously, so the test waits for the toast instead of
        // reading it right away.
        TestSupport.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // After a failed upload the screen must still be open for another attempt.
        assertFalse(screen.isFinishing());
    }
}
