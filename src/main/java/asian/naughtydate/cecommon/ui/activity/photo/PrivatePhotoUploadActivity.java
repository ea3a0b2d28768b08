/*
 * Uploads the picked image as a private photo, with a non-cancelable progress dialog shown during
 * the upload. On success the returned profile is stored in LocalCache and the application-wide
 * profile-changed flag is raised. Only then does the activity finish with RESULT_OK. On failure a
 * toast is shown and the dialog closes; the activity does not finish.
 */
package asian.naughtydate.cecommon.ui.activity.photo;

import android.app.ProgressDialog;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.ResponseCallback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class PrivatePhotoUploadActivity extends BasePhotoSelectActivity {
    private static final String tag = PrivatePhotoUploadActivity.class.getSimpleName();

    @Override
    protected String getTitleText() {
        // The title is a string resource with three fixed substrings removed before display.
        return getString(AppResources.StringRes.veatpgbmckxi).replace("tuiqkbascvqy", "").replace("yovuugamkccx", "").replace("ccwudqtnqvth", "");
    }

    @Override
    protected void finishWithPath(String path) {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(AppResources.StringRes.pbojrdmhqodn).replace("syuselwdgryw", "").replace("znxmvpvsdnhx", "").replace("vastqtahirxk", ""));
        pDialog.setCancelable(false);
        pDialog.show();

        CdnUploader.uploadCloudObject(path, CoreEnums.CloudObjectType.PrivatePhoto, new ResponseCallback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile memberProfile) {
                LocalCache.getInstance().setProfile(memberProfile);
                // Raised after the cache update and before finishing, so the flag is set by the
                // time the caller gets RESULT_OK.
                DatingApplication.getInstance().setProfileChanged(true);
                // The dialog is dismissed on the main thread via runOnUiThread, because this
                // callback may be delivered on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                });
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Request request, Response response, Exception error) {
                showToastResId(AppResources.StringRes.twfjiqkkfdjc);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                });
            }
        }, null);
    }
}
