/*
 * Renders each body-show post as a list row and lets the user delete it or open its photo. getView
 * reuses rows through a view holder stored as the row tag, then fills the avatar, name, optional
 * recording, content, photo, date and love count from the BodyShow at that position. Deleting goes
 * through a confirm dialog and a server call. On success, the item is dropped from the inherited
 * items list on the UI thread and the adapter refreshes. The context passed in must be a
 * BodyShowListActivity, because its runOnUiThread carries that refresh.
 */
package asian.naughtydate.cecommon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.customview.AudioPlayerView;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.server.BodyShowApi;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.ServerClient.EmptyResult;
import asian.naughtydate.cecommon.ui.activity.photo.PhotoViewActivity;
import asian.naughtydate.cecommon.ui.activity.profile.BodyShowListActivity;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.DateUtils;
import asian.naughtydate.cecommon.utils.DialogUtils;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class BodyShowAdapter extends ListDataAdapter<BodyShow> {
	private static final String TAG = BodyShowAdapter.class.getSimpleName();

	/**
	 * Read once when the adapter is built; it picks the image-loader options used for both the
	 * avatar and the photo.
	 */
	private CoreEnums.Gender gender = CurrentUser.getGender();
	private Context context;
    protected BodyShowListActivity profileActivity;

	/**
	 * Looked up by resource name in each newly inflated row. Each inflation overwrites them, so
	 * they refer only to the most recently inflated row.
	 */
	private Button button;
	public CalendarView calendarView;
	public StackView stackView;
	public CalendarView secondCalendarView;
	public ScrollView scrollView;
	
	public BodyShowAdapter(Context context) {
		super(context);
		this.context = context;
    	// The cast throws a ClassCastException for any other context type, so this adapter can
    	// only be built from a BodyShowListActivity.
    	this.profileActivity = (BodyShowListActivity)context;
	}

	/**
	 * Zero means no custom praise icon, which leaves the layout's own image. A subclass can return
	 * a drawable id to use it in every row.
	 */
	public int getPraiseIconResId() {
		return 0;
	}

	/**
	 * Removes the first element equal to bs; an absent item leaves the list unchanged. The caller
	 * must call notifyDataSetChanged afterwards.
	 */
	public void removeItem(BodyShow bs){
		if(this.items.contains(bs))
			this.items.remove(bs);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BodyShowViewHolder holder = null;
		// Views are found only when a row is first inflated; recycled rows take them back from the
		// tag.
		if (convertView == null) {
			holder = new BodyShowViewHolder();

			convertView = View.inflate(context, AppResources.LayoutRes.ce_inflater_my_body_show, null);
			
			calendarView = (CalendarView)convertView.findViewById(convertView.getResources().getIdentifier("hrzvgvlinvfi", null, convertView.getContext().getPackageName()));
			stackView = (StackView)convertView.findViewById(convertView.getResources().getIdentifier("eksghnpxapir", null, convertView.getContext().getPackageName()));
			secondCalendarView = (CalendarView)convertView.findViewById(convertView.getResources().getIdentifier("exuxjcryogta", null, convertView.getContext().getPackageName()));
			button = (Button)convertView.findViewById(convertView.getResources().getIdentifier("coqdbmbovrzm", null, convertView.getContext().getPackageName()));
			scrollView = (ScrollView)convertView.findViewById(convertView.getResources().getIdentifier("hswioieanvzp", null, convertView.getContext().getPackageName()));
								
			holder.headIcon = (ImageView) convertView.findViewById(AppResources.IdRes.ce_inflater_my_body_show_user_head);
			holder.userName = (TextView) convertView.findViewById(AppResources.IdRes.ce_inflater_my_body_show_user_name);
			holder.recordingArea = convertView.findViewById(AppResources.IdRes.ce_inflater_my_body_show_recording_player_area);
			holder.audioPlayer = (AudioPlayerView) convertView.findViewById(AppResources.IdRes.ce_inflater_my_body_show_recording_player);
			holder.contentText = (TextView) convertView.findViewById(AppResources.IdRes.ce_inflater_my_body_show_content);
			holder.photo = (ImageView) convertView.findViewById(AppResources.IdRes.ce_inflater_my_body_show_photo);
			holder.dateText = (TextView) convertView.findViewById(AppResources.IdRes.ce_inflater_my_body_show_date);
			holder.deleteButton = (TextView) convertView.findViewById(AppResources.IdRes.ce_inflater_my_body_show_delete_button);
			holder.praiseCountText = (TextView) convertView.findViewById(AppResources.IdRes.ce_inflater_my_body_show_praise_count);
			holder.praiseButton = (ImageView) convertView.findViewById(AppResources.IdRes.ce_inflater_my_body_show_praise_button);
					
			convertView.setTag(holder);
		} else {
			holder = (BodyShowViewHolder) convertView.getTag();
		}
		
		// getItem reads the inherited list at this position. Every field below is set again on
		// each bind, so a recycled row shows nothing of its previous item.
		BodyShow item = getItem(position);
		
		// load head icon
		ImageLoader.getInstance().displayImage(item.HeadIcon, holder.headIcon, ImageOptions.forGender(gender));
		
		// load user name
		holder.userName.setText(item.UserName);
		
		// load audio player
		if(StringUtils.isEmpty(item.RecordingUrl))
			holder.recordingArea.setVisibility(View.GONE);
		else {
			// Rows are recycled, so visibility is set in both branches; otherwise a reused row
			// could keep the previous item's player state.
			holder.recordingArea.setVisibility(View.VISIBLE);
			holder.audioPlayer.setAudioPath(item.RecordingUrl);
		}
		
		// load content
		if(StringUtils.isEmpty(item.Content) == false && StringUtils.isNotEditedText(item.Content) == false) {
			// Text shows only when it is non-empty and isNotEditedText rejects it; in every other
			// case the view is hidden.
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(item.Content);
		} else
			holder.contentText.setVisibility(View.GONE);
		
		// load photo
		if (StringUtils.isNotEditedText(item.PhotoUrl)) {
			holder.photo.setVisibility(View.GONE);
		} else {
			holder.photo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.PhotoUrl, holder.photo, ImageOptions.forGender(gender));
			// The listener captures position, so a tap opens the photo viewer over the whole item
			// list, starting at this row's index.
			holder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent pviewActivity = PhotoViewActivity.createIntent(context, BodyShowAdapter.this.items, null, null, position);
			    	pviewActivity.putExtra("userId", CurrentUser.getUserId());
			    	context.startActivity(pviewActivity);
				}
			});
		}
		
		// load delete button
		holder.deleteButton.setTag(item.BodyShowId);
		// A new listener is set on every bind, so a recycled row acts on the id of the item bound
		// to it most recently.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag set above carries the BodyShowId as a Long, and the cast unboxes it to
				// the id sent to the server.
				long id = (Long) v.getTag();
				
				// show delete confirmation dialog
				Log.d(TAG, "delete body show");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(StringUtils.getStringResource(AppResources.StringRes.ce_delete_body_show_message));
				builder.setNegativeButton(AppResources.StringRes.ce_dialog_cancel, null);
				// Only the confirm button deletes; the cancel button just closes the dialog.
				builder.setPositiveButton(AppResources.StringRes.ce_dialog_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						BodyShowApi.deleteBodyShow(id, new ResponseCallback<EmptyResult>() {
							@Override
							public void onSuccess(final EmptyResult result) {
	                        	// The flag change, the list change and notifyDataSetChanged are
	                        	// posted to the UI thread through the host activity. The app-wide
	                        	// flag records that body shows changed.
	                        	profileActivity.runOnUiThread(new Runnable() {
	                                @Override
	                                public void run() {
	                                	DatingApplication.getInstance().setBodyShowChanged(true);
	                                	// Removes the item captured at bind time, matched by
	                                	// equals rather than by position.
	                                	removeItem(item);
	                                	notifyDataSetChanged();
	                                }
	                            });
							}
							
							// On failure the row stays and a toast tells the user.
							@Override
							public void onFailure(Request request, Response response, Exception exception) {
								DialogUtils.showToastResource(context, AppResources.StringRes.requestFailed);
							}
						}, context);
					}
				});
				builder.show();
			}
		});
		
		// load date
		holder.dateText.setText(DateUtils.formatIsoDate(item.PublishTime));
		holder.praiseCountText.setText(String.valueOf(item.LoveCount));
		
		// load praise
		holder.praiseButton.setTag(item.BodyShowId);
		// When a subclass supplies an icon and setting it throws, for example because the resource
		// is missing, the row falls back to the default praise icon.
		if (getPraiseIconResId() != 0) {
			try {
				holder.praiseButton.setImageResource(getPraiseIconResId());
			} catch (Exception exception) {
				holder.praiseButton.setImageResource(AppResources.DrawableRes.ce_praise_icon_default);
			}
		}
		return convertView;
	}

	private class BodyShowViewHolder {
		ImageView headIcon;
		TextView userName;
		View recordingArea;
		AudioPlayerView audioPlayer;
		TextView contentText;
		ImageView photo;
		TextView dateText;
		TextView deleteButton;
		TextView praiseCountText;
		ImageView praiseButton;
	}
	
}
