package asian.naughtydate.cecommon.ui.activity.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import asian.naughtydate.co.activity.MainActivity;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J30 (head photo) and J34 (pick, crop, compress): a real image file picked, cropped by android-crop, handed on. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectTest {

    @Before
    public void setUp() {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
    }

    static byte[] download(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    static void awaitFinish(final Activity activity) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void headPhotoFromTabFourIsCroppedUploadedAndServed() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Female, 26));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.f_bottom_select_4).performClick();
        main.findViewById(R.id.f_fragment_my_profile_head_icon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HeadPhotoUploadActivity.class.getName(), started.intent.getComponent().getClassName());

        File image = PhotoPicking.image("head.jpg", 400, 300);
        HeadPhotoUploadActivity screen = Robolectric.buildActivity(HeadPhotoUploadActivity.class, started.intent).setup().get();
        PhotoPicking.pickAndCrop(screen, image);
        awaitFinish(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // the cached profile names the uploaded photo, the server serves the cropped bytes under it
        MemberProfile cached = LocalCache.getInstance().getProfile();
        byte[] cropped = Files.readAllBytes(new File(screen.getCacheDir(), "cropped").toPath());
        assertArrayEquals(cropped, download(cached.BigIconUrl));
        assertTrue(download(cached.IconUrl).length > 0);
        TestSupport.Result<MemberProfile> again = new TestSupport.Result<>();
        UserRequests.getProfiles(again, null);
        assertEquals(cached.BigIconUrl, again.await().value.BigIconUrl);
    }

    @Test
    public void longPressOpensCropPagerThenCompressReturnsSmallerJpeg() throws Exception {
        File image = PhotoPicking.image("big.jpg", 1500, 1000);
        CompressImageActivity screen = Robolectric.buildActivity(CompressImageActivity.class).setup().get();
        GridView grid = PhotoPicking.grid(screen.findViewById(AppResources.IdRes.image_grid));
        int at = PhotoPicking.position(screen, image);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, at, at);

        ShadowActivity.IntentForResult pager = shadowOf(screen).getNextStartedActivityForResult();
        CropPhotoActivity cropPager = Robolectric.buildActivity(CropPhotoActivity.class, pager.intent).setup().get();
        PhotoPicking.tapTitleRight(cropPager, asian.naughtydate.cecommon.R.id.ce_activity_view_photo_selected_title_bar);
        PhotoPicking.crop(cropPager);
        awaitFinish(cropPager);
        shadowOf(screen).receiveResult(pager.intent, shadowOf(cropPager).getResultCode(), shadowOf(cropPager).getResultIntent());

        awaitFinish(screen);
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
    public void cancelledOrFailedCropAndFailedUploadKeepTheScreenOpen() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 41));
        File first = PhotoPicking.image("first.jpg", 300, 300);
        File second = PhotoPicking.image("second.jpg", 300, 300);
        HeadPhotoUploadActivity screen = Robolectric.buildActivity(HeadPhotoUploadActivity.class).setup().get();
        View confirm = ((TitleBarView) screen.findViewById(AppResources.IdRes.ce_title_bar_view)).getRightAreaView();

        PhotoPicking.pick(screen, first);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertFalse(confirm.isClickable());
        PhotoPicking.pick(screen, second);
        assertTrue(confirm.isClickable());
        crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(crop, 404, new Intent().putExtra("error", new IllegalStateException("unreadable image")));
        assertEquals("unreadable image", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isClickable());

        // the session is gone: the upload token is refused and the screen stays for another try
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        PhotoPicking.pickAndCrop(screen, first);
        String failed = screen.getString(AppResources.StringRes.twfjiqkkfdjc);
        TestSupport.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
