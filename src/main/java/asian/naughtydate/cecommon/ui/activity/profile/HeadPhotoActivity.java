/*
 * Shows the member's current head photo and replaces it with one picked in
 * HeadPhotoResultActivity. onCreate binds the views and calls loadHeadPhoto, which either shows
 * the large image named in the launching intent or, when no small icon URL was passed, opens the
 * picker straight away. The picker returns a local file path, which onActivityResult previews and
 * hands to uploadHeadPhoto. A successful upload stores the returned profile in LocalCache, sets
 * RESULT_OK and closes the screen, while a picker closed without data closes this screen too.
 */
package asian.naughtydate.cecommon.ui.activity.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class HeadPhotoActivity extends BaseActivity {

    private TitleBarView titleBar;
    private ImageView bigHeadView;
    private ScrollView scrollView;
    public GridView gridView;
    public CheckBox checkBox;

    /**
     * Uploads the picked file as the head photo behind a non-cancelable progress dialog, so the
     * user cannot leave mid-upload. Both callbacks post the dismiss through runOnUiThread so it
     * runs on the UI thread whichever thread reports. On failure a toast is shown and the screen
     * stays open.
     */
    private void uploadHeadPhoto(String imagePath) {
        final ProgressDialog dialog = new ProgressDialog(this);
        // The progress text is the string resource with three fixed substrings removed.
        dialog.setMessage(getString(AppResources.StringRes.pbojrdmhqodn).replace("syuselwdgryw", "").replace("znxmvpvsdnhx", "").replace("vastqtahirxk", ""));

        resetGridView();
        dialog.setCancelable(false);
        dialog.show();
        CdnUploader.uploadCloudObject(imagePath, CoreEnums.CloudObjectType.HeadPhoto,
                new ResponseCallback<MemberProfile>() {
                    @Override
                    public void onSuccess(MemberProfile profile) {
                        LocalCache.getInstance().setProfile(profile);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });

                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(Request request, Response response, Exception e) {
                        showToastResId(AppResources.StringRes.twfjiqkkfdjc);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                }, null
        );
    }

    private void loadHeadPhoto() {
        Intent intent = getIntent();
        final String imageUrl = intent.getStringExtra("HeadIconUrl");
        final String bigIconUrl = intent.getStringExtra("HeadBigIconUrl");
        final int rightIconResId = intent.getIntExtra("RightIcon", 0);

        resetGridView();
        if (rightIconResId != 0) {
            titleBar.setRightIcon(rightIconResId);
        }

        // An empty small icon URL means there is no photo yet, so the picker opens at once instead
        // of anything being displayed.
        if (StringUtils.isEmpty(imageUrl)) {
            openPhotoPicker();
        } else {
            ImageLoader.getInstance().displayImage(bigIconUrl, bigHeadView, ImageOptions.withIcon(imageUrl));
        }
    }

    private void openPhotoPicker() {
        Intent intent = new Intent(this, HeadPhotoResultActivity.class);
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    public void resetGridView() {
        if (checkBox != null) {
            gridView.performLongClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and the presence of data are checked. Any other outcome, such as
        // leaving the picker with no data, finishes this screen, even when the picker was opened
        // automatically because there was no photo.
        if (requestCode == 1 && data != null) {
            String newPath = data.getStringExtra("HeadPhotoPath");
            bigHeadView.setImageDrawable(Drawable.createFromPath(newPath));

            uploadHeadPhoto(newPath);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.lorhsdgfwumw);

        // These views are looked up by resource name; getIdentifier gives 0 for an unknown name
        // and findViewById then returns null, which the null check in resetGridView tests for.
        scrollView = (ScrollView) findViewById(getResources().getIdentifier("curvknatjsmn", null, getPackageName()));
        checkBox = (CheckBox) findViewById(getResources().getIdentifier("lvuautalegxf", null, getPackageName()));
        gridView = (GridView) findViewById(getResources().getIdentifier("puabonxbadog", null, getPackageName()));

        bigHeadView = (ImageView) findView(AppResources.IdRes.ce_view_big_head_view);
        titleBar = (TitleBarView) findView(AppResources.IdRes.ce_view_big_head_title_bar);

        titleBar.applyDefaultStyle();
        titleBar.showRightArea();

        loadHeadPhoto();

        // The right area reopens the picker, so the user can replace the photo or try again after
        // a failed upload.
        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });

    }
}
