package asian.naughtydate.cecommon.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.ui.activity.heartmove.ChatActivity;

/**
 * RECORD_AUDIO for voice messages. With it granted the chat screen switches to voice input; without
 * it the permission is asked for, after the screen's rationale callback when Android wants one
 * shown. Every answer is kept in DatingApplication's record-permission flag.
 */
public class RecordPermissionHelper {

    private static final int REQUEST_CODE = 12;

    public static void requestWithCheck(final ChatActivity target) {
        if (ContextCompat.checkSelfPermission(target, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            DatingApplication.getInstance().setRecordPermissionGranted(true);
            target.resetVoiceInput();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(target, Manifest.permission.RECORD_AUDIO)) {
            target.handleEvent(new permissions.dispatcher.PermissionRequest() {
                @Override
                public void proceed() {
                    request(target);
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            request(target);
        }
    }

    private static void request(ChatActivity target) {
        ActivityCompat.requestPermissions(target, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
    }

    public static void handlePermissionsResult(ChatActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        DatingApplication.getInstance().setRecordPermissionGranted(granted);
        if (granted) {
            target.resetVoiceInput();
        }
    }
}
