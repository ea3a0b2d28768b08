/*
 * Returns the cropped image path to the caller as the "imagePath" extra with RESULT_OK, then
 * closes; the layout and selection flow come from the base photo-select screen.
 */
package asian.naughtydate.cecommon.ui.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import asian.naughtydate.cecommon.customview.TitleBarView;

public class PhotoCropActivity extends BasePhotoSelectActivity {

    private static final String TAG = PhotoCropActivity.class.getSimpleName();

    @Override
    protected void configureTitleBar(TitleBarView titleBar) {
    }

    @Override
    protected void finishWithPath(String path) {
        Log.d(TAG, "onPhotoCropped path: " + path);
        Intent result = new Intent();
        result.putExtra("imagePath", path);
        setResult(Activity.RESULT_OK, result);
        this.finish();
    }
}
