/*
 * Final step of the shared photo selection flow, used for private photos. Once the base class
 * hands over the cropped image path, it shows a progress dialog and uploads the file as a
 * PrivatePhoto cloud object. On success it stores the returned profile, raises the
 * application-wide profile-changed flag and finishes with RESULT_OK. On failure it shows a toast,
 * dismisses the dialog and keeps the screen open so another photo can be picked.
 */
package asian.naughtydate.co.activity;

import android.app.ProgressDialog;
import android.util.Log;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.ui.activity.photo.BasePhotoSelectActivity;
import asian.naughtydate.co.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class PrivatePhotoUploadActivity extends BasePhotoSelectActivity
{
    private static final String TAG = PrivatePhotoUploadActivity.class.getSimpleName();

    @Override
    protected void finishWithPath(final String cutPhotoPath)
    {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        String str = getString(R.string.pbojrdmhqodn).replace("syuselwdgryw", "").replace("znxmvpvsdnhx", "");
        progressDialog.setMessage(str.replace("vastqtahirxk", ""));
        // Not cancelable, so the user cannot close it while the upload runs; only the two
        // callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        CdnUploader.uploadCloudObject(cutPhotoPath, CoreEnums.CloudObjectType.PrivatePhoto, new ResponseCallback<MemberProfile>()
        {
            @Override
            public void onSuccess(MemberProfile data)
            {
                //上传成功
                Log.d(TAG, "upload private success, photo size: "+data.PrivatePhotos.size());
                // The returned profile, which includes the new private photo list, replaces the
                // cached one.
                LocalCache.getInstance().setProfile(data);

                // Sets the application-wide profile-changed flag to true; nothing on this screen
                // clears it.
                DatingApplication.getInstance().setProfileChanged(true);

                // runOnUiThread makes the dismissal happen on the UI thread, whichever thread
                // delivers the callback.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // No Intent is attached to the result; the updated photos are reachable only
                // through LocalCache.
                setResult(RESULT_OK);
                finish();
            }


            @Override
            public void onFailure(Request request, Response response, Exception e)
            {
                // The dialog is still dismissed after the toast, and the screen stays open for a
                // retry.
                showToastResId(R.string.twfjiqkkfdjc);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }, null);
    }

    @Override
    protected String getTitleText()
    {
        String str = getString(R.string.veatpgbmckxi).replace("tuiqkbascvqy", "");
        return str.replace("yovuugamkccx", "").replace("ccwudqtnqvth", "");
    }
}
