/*
 * Shows the current user's private photos in a grid and reloads them after the user returns from
 * uploading. onCreate attaches a PhotoGridAdapter to the grid before the first loadPrivatePhotos
 * call. That call requests photos for CurrentUser's id with argument 1. On success it passes the
 * list to updateItems and posts notifyDataSetChanged to the UI thread; a failure leaves the grid
 * unchanged. The title bar's right area opens PrivatePhotoUploadActivity with request code 1, and
 * onActivityResult reloads after that returns.
 */
package asian.naughtydate.cecommon.ui.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ScrollView;

import asian.naughtydate.cecommon.adapter.PhotoGridAdapter;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.PhotoInfo;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.ui.activity.photo.PrivatePhotoUploadActivity;
import asian.naughtydate.cecommon.utils.CurrentUser;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

public class PrivatePhotoActivity extends BaseActivity {
    private static final String TAG = PrivatePhotoActivity.class.getSimpleName();

    /**
     * This is created in onCreate before the first load, and the success callback relies on it
     * being non-null.
     */
    private PhotoGridAdapter photoAdapter;
    public CalendarView calendarView;
    private ImageButton actionButton;
    private ScrollView scrollView;

    public void refreshView() {
        if (calendarView != null) {
            scrollView.setActivated(false);
            calendarView.onHoverChanged(true);
        }
    }

    private void loadPrivatePhotos() {
        // The request completes later through the callback, so the refreshView call that follows
        // runs before any photos arrive. onSuccess may run off the main thread, which is why the
        // notify step is posted with runOnUiThread.
        UserRequests.getPrivatePhotos(CurrentUser.getUserId(), 1, new ResponseCallback<List<PhotoInfo>>() {
            @Override
            public void onFailure(Request request, Response response, Exception e) {

            }

            @Override
            public void onSuccess(final List<PhotoInfo> privatePhoto) {
                Log.d(TAG, "privatePhoto.size: " + privatePhoto.size());

                photoAdapter.updateItems(privatePhoto, true);

                // This reads the cached user's PrivatePhotos next to the fresh list, so
                // CurrentUser.getUser() must be non-null here.
                Log.d(TAG, "MyProfileUtil.myProfile().PrivatePhotos.size: " + CurrentUser.getUser().PrivatePhotos.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, this);

        refreshView();
    }

    /**
     * This is an empty hook called last in onCreate, once the grid and the first load are set up,
     * so a subclass can adjust the title bar.
     */
    protected void initTitleBar(TitleBarView titleBar) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        refreshView();
        Log.d(TAG, String.format("RequestCode:%d ResultCode:%d", requestCode, resultCode));

        refreshView();

        // Request code 1 is the upload screen started from the title bar, and its result triggers
        // a reload only when it reports RESULT_OK.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadPrivatePhotos();
        }
        // Request code 2 reloads whatever its result code is.
        if (requestCode == 2) {
            loadPrivatePhotos();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.activity_private_photo);

        calendarView = (CalendarView)this.findViewById(this.getResources().getIdentifier("fxgjzchtpihk", null, this.getPackageName()));
        actionButton = (ImageButton)this.findViewById(this.getResources().getIdentifier("kzsupxvlgpgq", null, this.getPackageName()));
        scrollView = (ScrollView)this.findViewById(this.getResources().getIdentifier("igljgwumvhne", null, this.getPackageName()));

        TitleBarView titleBar = (TitleBarView) this.findView(AppResources.IdRes.f_activity_private_title_bar);
        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {            @Override
            public void onClick(View v) {
            Intent intent = new Intent(PrivatePhotoActivity.this, PrivatePhotoUploadActivity.class);
            // The request code must stay 1 to match the check in onActivityResult.
            PrivatePhotoActivity.this.startActivityForResult(intent, 1);
        }
        });

        GridView gridView = (GridView) this.findView(AppResources.IdRes.f_activity_private_photo_list);
        photoAdapter = new PhotoGridAdapter(this);
        gridView.setAdapter(photoAdapter);
        // This has to come after setAdapter, because the success callback writes into
        // photoAdapter.
        loadPrivatePhotos();

        initTitleBar(titleBar);
    }
}
