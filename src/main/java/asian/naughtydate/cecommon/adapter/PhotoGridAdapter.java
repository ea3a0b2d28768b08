/*
 * Grid adapter for the current user's private photos. Each cell loads its photo URL through the
 * image loader, using display options for the user's gender. A tap opens the photo viewer on the
 * whole list at that position, and a long press asks for confirmation before deleting. A confirmed
 * deletion calls the server and, on success, removes the photo on the UI thread, flags the
 * application for refresh and redraws the grid. The constructor casts the context to
 * PrivatePhotoActivity, which is used both to run on the UI thread and to start the viewer.
 */
package asian.naughtydate.cecommon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.PhotoInfo;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.server.ServerClient.EmptyResult;
import asian.naughtydate.cecommon.ui.activity.photo.PhotoViewActivity;
import asian.naughtydate.cecommon.ui.activity.profile.PrivatePhotoActivity;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.DialogUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class PhotoGridAdapter extends ListDataAdapter<PhotoInfo> {

    private Context context;
    private PrivatePhotoActivity profileActivity;
    /**
     * The gender is read once when the adapter is built, so the image options keep that value for
     * the adapter's lifetime.
     */
    private CoreEnums.Gender gender = CurrentUser.getGender();
    public TextView captionView;

    public ImageButton zoomButton;
    public VideoView primaryVideo;
    private VideoView introVideo;
    private ImageButton closeButton;
    private ListView leftList;
    private ListView rightList;

    public PhotoGridAdapter(Context context) {
        super(context);
        this.context = context;
        // Any other kind of context throws ClassCastException here.
        this.profileActivity = (PrivatePhotoActivity) context;
    }

    public void refreshList(){
        if(leftList != null){
        }
    }

    public void deletePhoto(final PhotoInfo photo){
        // The request carries only the photo's PhotoId, and the item stays in the grid until the
        // server confirms.
        UserRequests.deletePrivatePhoto(photo.PhotoId, new ResponseCallback<EmptyResult>() {
            @Override
            public void onSuccess(EmptyResult serverModel) {
                // The list change and notifyDataSetChanged are posted to the UI thread, because an
                // adapter's data may only change on the thread that draws the grid.
                profileActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DatingApplication.getInstance().setNeedRefresh(true);
                        // Removes by equals on the captured PhotoInfo; if it is no longer in the
                        // list, the list is left unchanged but the grid is still redrawn.
                        items.remove(photo);
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {
                // A failure only shows a toast, and the photo stays in the grid.
                DialogUtils.showToastResource(context, AppResources.StringRes.requestFailed);
            }
        }, context);
        refreshList();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoHolder holder = null;
        // A cell is inflated only when no recycled view is offered. The extra views found here go
        // into adapter-wide fields, so they point at the most recently inflated cell, not at the
        // cell being bound.
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutRes.hvvospiazdyj, null);
            introVideo = (VideoView) convertView.findViewById(convertView.getResources().getIdentifier("zpcqlqiaiitj",null,convertView.getContext().getPackageName()));
            primaryVideo = (VideoView) convertView.findViewById(convertView.getResources().getIdentifier("rjvjmgbqnqho",null,convertView.getContext().getPackageName()));
            closeButton = (ImageButton) convertView.findViewById(convertView.getResources().getIdentifier("xvjnukdlkypp",null,convertView.getContext().getPackageName()));
            leftList = (ListView) convertView.findViewById(convertView.getResources().getIdentifier("ymhlccoikkan",null,convertView.getContext().getPackageName()));
            rightList = (ListView) convertView.findViewById(convertView.getResources().getIdentifier("zrepwlqfyluc",null,convertView.getContext().getPackageName()));
            zoomButton = (ImageButton) convertView.findViewById(convertView.getResources().getIdentifier("xbbmpwvhtumg",null,convertView.getContext().getPackageName()));
            captionView = (TextView) convertView.findViewById(convertView.getResources().getIdentifier("stghlwqisfac",null,convertView.getContext().getPackageName()));
            holder = new PhotoHolder();
            holder.photo = (ImageView) convertView.findViewById(AppResources.IdRes.f_inflater_my_body_show_photo);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }
        String photoUrl = getItem(position).PhotoUrl;
        ImageLoader.getInstance().displayImage(photoUrl, holder.photo, ImageOptions.forGender(gender));

        // Both listeners are set again on every bind, replacing a recycled cell's old ones, so
        // each captures the position now shown.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer receives the whole item list, the tapped position and the current
                // user's id; request code 2 lets the activity recognise the result.
                Intent intent = PhotoViewActivity.createIntent(context, null, items, null, position);
                intent.putExtra("userId", CurrentUser.getUserId());
                profileActivity.startActivityForResult(intent, 2);
            }
        });

        holder.photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(AppResources.StringRes.fhwecewdtoif);
                builder.setPositiveButton(AppResources.StringRes.dgweazzozpmk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getItem runs when the positive button is pressed, using the position
                        // captured when the cell was bound.
                        deletePhoto(getItem(position));
                    }
                });
                builder.setNegativeButton(AppResources.StringRes.tahbtgrmtvbf, null);
                builder.show();
                // Returning true consumes the long press, so it is not also delivered as a click.
                return true;
            }
        });



        return convertView;
    }

    /**
     * Stored in the cell's tag, so a recycled cell reuses its photo view without another lookup.
     */
    private class PhotoHolder {
        ImageView photo;
    }
}
