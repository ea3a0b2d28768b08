package asian.naughtydate.cecommon.ui.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.MainActivity;

import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** Steps of the photo and profile screen tests (J29-J34): an image on the device, taps, touches, the crop screen. */
public final class PhotoPicking {

    private PhotoPicking() {
    }

    /** A JPEG of the given size in the public Pictures folder, where the image selector looks. */
    public static File image(String name, int width, int height) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 90));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Opens tab 4 of the main screen, taps the view and returns the screen it started. */
    public static IntentForResult fromTabFour(int viewId, Class<?> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.f_bottom_select_4).performClick();
        main.findViewById(viewId).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    public static byte[] download(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    public static void awaitFinish(Activity screen) throws Exception {
        TestSupport.await(() -> screen.isFinishing());
    }

    /** Holds a finger on the view for the given time and lifts it, through the window as the device delivers touches. */
    public static void press(Activity screen, View view, long ms) throws Exception {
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

    /** Taps the right area of a title bar, which a user can only do while it is shown. */
    public static void tapTitleRight(Activity screen, int titleBarId) {
        View right = ((TitleBarView) screen.findViewById(titleBarId)).getRightAreaView();
        assertTrue("the title bar's right area is not shown", right.isShown());
        right.performClick();
    }

    /** The selector's grid inside the screen's image_grid container. */
    public static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = grid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    /** The grid position of the image (the camera cell comes first). */
    public static int position(BasePhotoSelectActivity screen, File image) {
        GridView grid = grid(screen.findViewById(AppResources.IdRes.image_grid));
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item != null && image.getPath().equals(((me.nereo.multi_image_selector.b.b_2) item).a)) {
                return i;
            }
        }
        throw new AssertionError("the selector does not list " + image);
    }

    /** Taps the image in the selector, then the title bar's confirm, which starts the crop screen. */
    public static void pick(BasePhotoSelectActivity screen, File image) {
        int at = position(screen, image);
        grid(screen.findViewById(AppResources.IdRes.image_grid)).performItemClick(null, at, at);
        tapTitleRight(screen, AppResources.IdRes.ce_title_bar_view);
    }

    /** Runs the crop screen the activity started (android-crop's own), taps done and hands its result back. */
    public static void crop(Activity screen) throws Exception {
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        TestSupport.await(() -> ReflectionHelpers.getField(crop, "cropView") != null);
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        awaitFinish(crop);
        shadowOf(screen).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    public static void pickAndCrop(BasePhotoSelectActivity screen, File image) throws Exception {
        pick(screen, image);
        crop(screen);
    }
}
