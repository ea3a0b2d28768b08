/*
 * Checks all three permissions as one group. attach either refreshes the picker, or starts a
 * request at most once per activity instance, either directly or through a PermissionRequest
 * passed to the activity's setCallback, whose proceed makes the request. The activity must forward
 * its permission results to onPermissions, which refreshes only when every requested permission
 * came back granted.
 */
package asian.naughtydate.cecommon.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import asian.naughtydate.cecommon.ui.activity.photo.BasePhotoSelectActivity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Camera and storage permissions of the photo picker. With them granted the picker reloads its
 * images; without them they are asked for once per picker screen, after the screen's rationale
 * callback when Android wants one shown.
 */
public class ActivityHelper {

    private static final int REQUEST_CODE = 11;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Weak keys let a destroyed activity be collected; a new instance of the screen, for example
     * after rotation, is a new key and may ask again.
     */
    private static final Set<Activity> asked = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static void attach(final BasePhotoSelectActivity target) {
        boolean granted = true;
        boolean rationale = false;
        for (String permission : PERMISSIONS) {
            // granted stays true only if all three permissions are held, while rationale becomes
            // true if any one of them needs it.
            granted &= ContextCompat.checkSelfPermission(target, permission) == PackageManager.PERMISSION_GRANTED;
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(target, permission);
        }
        if (granted) {
            target.refreshSelector();
        } else if (asked.add(target)) {
            if (rationale) {
                target.setCallback(new permissions.dispatcher.PermissionRequest() {
                    @Override
                    public void proceed() {
                        ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE);
                    }

                    // Declining leaves the activity in the set, so attach will not ask again for
                    // that instance.
                    @Override
                    public void cancel() {
                    }
                });
            } else {
                ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE);
            }
        }
    }

    public static void onPermissions(BasePhotoSelectActivity target, int requestCode, int[] grantResults) {
        // Results with other request codes belong to other callers, and an empty result array,
        // which Android delivers when the request is interrupted, is ignored.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        // A single denied permission among the three means no refresh.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        target.refreshSelector();
    }
}
