/*
 * Uploads the picked image as the member's head photo while a non-cancelable progress dialog is
 * shown. On success the returned profile replaces the one in LocalCache, and the activity finishes
 * with RESULT_OK. On failure a toast is shown and the dialog closes, but the activity does not
 * finish, so the page stays open.
 */
package asian.naughtydate.cecommon.ui.activity.photo;

import android.app.ProgressDialog;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.ResponseCallback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class HeadPhotoUploadActivity extends BasePhotoSelectActivity {

    @Override
    protected String getTitleText() {
        return getString(AppResources.StringRes.ayxtgcntknjg);
    }

    @Override
    protected void finishWithPath(String path) {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(AppResources.StringRes.pbojrdmhqodn).replace("syuselwdgryw", "").replace("znxmvpvsdnhx", "").replace("vastqtahirxk", ""));
        pDialog.setCancelable(false);
        pDialog.show();

        // The cached profile is replaced before finishing, so a caller reading LocalCache after
        // this result gets the profile the server returned.
        CdnUploader.uploadCloudObject(path, CoreEnums.CloudObjectType.HeadPhoto, new ResponseCallback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile memberProfile) {
                LocalCache.getInstance().setProfile(memberProfile);
                // Dismissal is posted through runOnUiThread so it runs on the main thread,
                // whichever thread delivers the callback.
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
