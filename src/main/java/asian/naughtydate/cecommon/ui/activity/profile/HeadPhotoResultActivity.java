/*
 * Reuses the inherited photo-selection flow and, once a path is chosen, returns it to the caller
 * as the "HeadPhotoPath" extra with RESULT_OK.
 */
package asian.naughtydate.cecommon.ui.activity.profile;

import android.app.Activity;
import android.content.Intent;

import asian.naughtydate.cecommon.ui.activity.photo.BasePhotoSelectActivity;

public class HeadPhotoResultActivity extends BasePhotoSelectActivity {
    @Override
    protected void finishWithPath(String path) {
        Intent result = new Intent();
        result.putExtra("HeadPhotoPath", path);

        setResult(Activity.RESULT_OK, result);

        finish();
    }
}
