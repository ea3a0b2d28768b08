/*
 * Hosts an image-picker fragment and sends each picked image to a crop step, then passes the
 * cropped file path to finishWithPath, which subclasses override. onCreate finds the views and
 * makes the title bar's right area crop whatever path is stored in its tag. It also adds the
 * selector fragment, configured from the overridable hook methods. Selecting an image enables that
 * confirm icon and stores the image path as the tag. Crop results come back to onActivityResult
 * either from the Crop library screen (Crop.REQUEST_CROP) or from CropPhotoActivity (request code
 * 3), and a successful one calls finishWithPath. The hooks here default to a single image and a
 * square crop unless the "IsSquare" extra is false.
 */
package asian.naughtydate.cecommon.ui.activity.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.helper.ActivityHelper;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BasePhotoSelectActivity
        extends
            BaseActivity
        implements
            me.nereo.multi_image_selector.a_2.a_3,
            me.nereo.multi_image_selector.a_2.b_2 {

    private static final String TAG = BasePhotoSelectActivity.class.getSimpleName();
    private TitleBarView titleBar;
    private View rightAreaView;
    public ListView listView;
    private GridView gridView;
    private me.nereo.multi_image_selector.a_2 imageSelector;
    private ScrollView scrollView;
    private CalendarView calendarView;
    private TextView hintText;
    private boolean pendingSelection = false;

    /**
     * The output always goes to the same file named "cropped" in the cache directory, so each crop
     * overwrites the last one. Crop.start opens the crop screen under Crop.REQUEST_CROP, which
     * onActivityResult handles.
     */
    private void cropImage(File source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        dimPreview();

        Crop crop = Crop.of(Uri.fromFile(source), destination);
        // The square aspect applies only when isSquareCrop is true, which is the default.
        if (isSquareCrop())
            crop = crop.asSquare();

        crop.start(this);
    }

    @Override
    public void a(int position, String name, List<me.nereo.multi_image_selector.b.b_2> imageList) {
        ArrayList<String> pathList = new ArrayList<String>();

        for (me.nereo.multi_image_selector.b.b_2 image : imageList) {
            pathList.add(image.a);
        }
        Intent intent = new Intent(this, CropPhotoActivity.class);
        intent.putExtra("image_index", position);
        intent.putStringArrayListExtra("image_paths", pathList);
        startActivityForResult(intent, 3);
    }

    public void setCallback(permissions.dispatcher.PermissionRequest callback) {
        // Proceeds at once, with no rationale shown to the user.
        callback.proceed();
    }

    protected void configureTitleBar(TitleBarView titleBar) {
    }

    protected int maxSelectCount() {
        return 1;
    }

    protected int selectCountMode() {
        return 0;
    }

    protected boolean isSquareCrop() {
        // An intent without the "IsSquare" extra yields true.
        return getIntent().getBooleanExtra("IsSquare", true);
    }

    protected boolean isSingleSelect() {
        return false;
    }

    protected boolean isRequired() {
        return false;
    }

    @Override
    public void a(File source) {
        cropImage(source);
    }

    protected void finishWithPath(String path) {
    }

    @Override
    public void a(me.nereo.multi_image_selector.b.b_2 image) {
        Log.d(TAG, "onSelectImage image.path: " + image.a);
        titleBar.setRightIcon(AppResources.DrawableRes.ic_title_confirm_enabled);
        rightAreaView.setTag(image.a);
        showPreview();
        rightAreaView.setClickable(true);
    }

    @Override
    public void v() {
        // The tag keeps the old path, but the area is marked not clickable, so confirm stays off
        // until an image is selected again.
        titleBar.setRightIcon(AppResources.DrawableRes.ic_title_confirm_disabled);
        rightAreaView.setClickable(false);
    }

    @Override
    public void b(String path) {
        // This path is cropped straight away, without waiting for the confirm tap.
        cropImage(new File(path));
        showPreview();
    }

    @Override
    public void c(String path) {
    }

    protected int cameraBackground() {
        return 0;
    }

    @Override
    public void i(String tag) {
    }

    public void showPreview() {
        // Acts only when the calendar view was found in the layout.
        if (calendarView != null) {
            calendarView.setVisibility(View.VISIBLE);
            scrollView.bringToFront();
        }
    }

    public void dimPreview() {
        if (calendarView != null) {
            // Partly fades the calendar view to 61% opacity and hides the hint text.
            calendarView.setAlpha(0.61f);
            hintText.setVisibility(View.INVISIBLE);
        }
    }

    public void refreshSelector() {
        imageSelector.V();
    }

    public void requestPhotoPermissions() {
        ActivityHelper.attach(this);
    }

    public void onSelectionCleared() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        Log.d(TAG, String.format("RequestCode:%d ResultCode:%d", requestCode, resultCode));
        showPreview();

        // Result of the crop screen started by cropImage
        if (requestCode == Crop.REQUEST_CROP) {
            // Crop.RESULT_ERROR is the error code the Crop library reports, and the error
            // itself travels in the result intent.
            if (resultCode == RESULT_OK) {
                Uri uri = Crop.getOutput(result);
                Log.d(TAG, "Croped Image Uri:" + uri.getPath());
                finishWithPath(uri.getPath());
            } else if (resultCode == Crop.RESULT_ERROR) {
                Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        // Request code 3 matches the one used when CropPhotoActivity is started, and that screen
        // returns the path under "crop_image_path".
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                finishWithPath(result.getStringExtra("crop_image_path"));
            } else if (resultCode == Crop.RESULT_ERROR) {
                Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        // Runs for every request and result code, so confirm is disabled after any returned screen
        // until a new image is selected.
        titleBar.setRightIcon(AppResources.DrawableRes.ic_title_confirm_disabled);
        rightAreaView.setClickable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_select_photo);

        // These views are looked up by resource name at runtime. If a name is not found,
        // getIdentifier returns 0 and the field stays null.
        scrollView = (ScrollView)findViewById(getResources().getIdentifier("lwmrtfkejslr", null, getPackageName()));
        listView = (ListView)findViewById(getResources().getIdentifier("qmhwdjdlosnv", null, getPackageName()));
        calendarView = (CalendarView)findViewById(getResources().getIdentifier("zppkwcdxzjxm", null, getPackageName()));
        gridView = (GridView)findViewById(getResources().getIdentifier("lgnefufosncc", null, getPackageName()));
        hintText = (TextView)findViewById(getResources().getIdentifier("omzrmuypjbjh", null, getPackageName()));

        titleBar = (TitleBarView)this.findView(AppResources.IdRes.ce_title_bar_view);
        rightAreaView = titleBar.getRightAreaView();
        rightAreaView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the path set by a(image). When StringUtils.isEmpty reports it
                // empty, the tap does nothing.
                String path = (String)v.getTag();
                if (!StringUtils.isEmpty(path)) {
                    cropImage(new File(path));
                }
            }
        });

        // The hook runs first, so a non-null getTitleText replaces any title the hook set.
        configureTitleBar(titleBar);
        if (getTitleText() != null) {
            titleBar.setCenterTitleText(getTitleText());
        }

        // The arguments bundle carries the hook values to the selector fragment. The camera entry
        // is always requested.
        Bundle data = new Bundle();
        data.putInt("max_select_count", maxSelectCount());
        data.putInt("select_count_mode", selectCountMode());
        data.putBoolean("show_camera", true);
        data.putBoolean("single_select", isSingleSelect());
        data.putInt("CAMERA_BACKGROUND", cameraBackground());
        imageSelector = (me.nereo.multi_image_selector.a_2)Fragment.instantiate(this,
                me.nereo.multi_image_selector.a_2.class.getName(), data);
        // commit only schedules the transaction, so the fragment is not yet attached when onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.image_grid, imageSelector)
                .commit();

    }

    protected String getTitleText() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityHelper.onPermissions(this, requestCode, grantResults);
        showPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first.
        dimPreview();
        ActivityHelper.attach(this);
    }
}
