/*
 * Lists the members behind the heart move sessions held by MessageManager and asks for
 * confirmation before deleting one. The constructor takes a one-time snapshot of cached profiles,
 * and getView inflates or reuses a row, then fills its head, name, profile line and VIP icon. A
 * confirmed delete runs removeUser, which clears the heart move in MessageManager, removes the row
 * and refreshes the adapter. getView also looks up several extra views by resource name on each
 * fresh inflation and keeps them in fields that the refresh and dim helpers null-check.
 */
package asian.naughtydate.cecommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.StackView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.data.BlacklistItem;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.MessageManager;
import com.makeramen.roundedimageview.RoundedImageView;
import asian.naughtydate.cecommon.utils.ProfileOptions;
import asian.naughtydate.cecommon.utils.VipResourceUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HeartMoveAdapter extends BaseAdapter {
	protected Context context;

	/**
	 * Snapshot of profiles built in the constructor; no method refills it, so only removeUser
	 * changes it afterwards.
	 */
	private List<MemberProfile> users;

	public ListView listView;
	public ImageButton backButton;
	public VideoView videoView;
	private CheckBox muteCheckBox;
	private VideoView overlayVideo;
	public GridView gridView;
	private CheckBox hoverCheckBox;
	private StackView stackView;
	public Button actionButton;

	public HeartMoveAdapter(Context context) {
		this.context = context;
		List<BlacklistItem> heartMoves = MessageManager.getInstance()
				.getHeartMoveSessions();
		users = new ArrayList<MemberProfile>();
		// Sessions whose other-side user has no cached profile are skipped, so the row count can
		// be lower than the session count: 5 sessions with 2 uncached users give 3 rows.
		for (BlacklistItem item : heartMoves) {
			MemberProfile user = MessageManager.getInstance().getCachedUser(
					item.OtherSideUserId);
			if (user != null) {
				users.add(user);
			}
		}
	}

	private void removeUser(int position) {
		// The id is read before users.remove(position); after removal the same position points at
		// the next member, or past the end for the last row.
		MessageManager.getInstance().removeHeartMove(getUser(position).Id);
		dimVideoView();
		users.remove(position);
		refreshListView();
		// notifyDataSetChanged makes the list rebind its rows, so each delete listener is set
		// again with the shifted positions.
		notifyDataSetChanged();
		refreshGridView();
	}

	public MemberProfile getUser(final int position) {
		return users.get(position);
	}

	public void refreshListView() {
		if (listView != null) {
		}
	}

	public void refreshGridView() {
		if (gridView != null) {
			hoverCheckBox.onHoverChanged(false);
		}
	}

	public void dimVideoView() {
		if (overlayVideo != null) {
			videoView.setAlpha(0.57f);
		}
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	/**
	 * Ids are just positions, so they are not stable across a delete.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HeartMoveViewHolder holder;
		// A fresh inflation builds a holder and stores it as the view's tag, while a recycled
		// convertView brings its holder back through getTag, so the lookups below run once per
		// inflated row.
		if (convertView == null) {
			holder = new HeartMoveViewHolder();
			convertView = View.inflate(context,
					AppResources.LayoutRes.ce_inflater_activity_heart_move_item, null);

			// These fields are overwritten on each fresh inflation, so they point at the views of
			// the most recently inflated row; each id is resolved by name with getIdentifier
			// against the app package.
			listView = (ListView) convertView.findViewById(convertView
					.getResources().getIdentifier("ypvbagazijjq", null,
							convertView.getContext().getPackageName()));
			backButton = (ImageButton) convertView.findViewById(convertView
					.getResources().getIdentifier("tukrpotmbgut", null,
							convertView.getContext().getPackageName()));
			videoView = (VideoView) convertView.findViewById(convertView
					.getResources().getIdentifier("qvxpekbuthoi", null,
							convertView.getContext().getPackageName()));
			muteCheckBox = (CheckBox) convertView.findViewById(convertView
					.getResources().getIdentifier("uzbdhwoolnqm", null,
							convertView.getContext().getPackageName()));
			overlayVideo = (VideoView) convertView.findViewById(convertView
					.getResources().getIdentifier("wispuctxiajn", null,
							convertView.getContext().getPackageName()));
			gridView = (GridView) convertView.findViewById(convertView
					.getResources().getIdentifier("pmfxbhfammmb", null,
							convertView.getContext().getPackageName()));
			hoverCheckBox = (CheckBox) convertView.findViewById(convertView
					.getResources().getIdentifier("vixqvxwojqdc", null,
							convertView.getContext().getPackageName()));
			stackView = (StackView) convertView.findViewById(convertView
					.getResources().getIdentifier("jfjjvscdfyrn", null,
							convertView.getContext().getPackageName()));
			actionButton = (Button) convertView.findViewById(convertView
					.getResources().getIdentifier("pmfjboldgkqq", null,
							convertView.getContext().getPackageName()));

			holder.headImage = (RoundedImageView) convertView
					.findViewById(AppResources.IdRes.ce_inflater_activity_heart_move_user_head);
			holder.nameText = (TextView) convertView
					.findViewById(AppResources.IdRes.ce_inflater_activity_heart_move_user_name);
			holder.profileText = (TextView) convertView
					.findViewById(AppResources.IdRes.ce_inflater_activity_heart_move_profile_description);
			holder.vipIcon = (ImageView) convertView
					.findViewById(AppResources.IdRes.ce_inflater_activity_heart_move_user_vip_level);
			holder.deleteButton = convertView
					.findViewById(AppResources.IdRes.ce_inflater_activity_heart_move_delete);
			convertView.setTag(holder);
		} else {
			holder = (HeartMoveViewHolder) convertView.getTag();
		}
		MemberProfile user = getUser(position);
		ImageLoader.getInstance().displayImage(user.IconUrl, holder.headImage, ImageOptions.headIconOptions);
		holder.nameText.setText(user.Name);
		// The parts are joined with no separators, in the order age text, area, height, weight.
		final String profile = context.getString(AppResources.StringRes.age_format,
				user.Age)
				+ user.Area
				+ ProfileOptions.getHeightText(user) + ProfileOptions.getWeightText(user);
		holder.profileText.setText(profile);

		// Only the None level hides the icon; INVISIBLE keeps its space so the row layout does not
		// shift.
		if (CoreEnums.VipLevel.None.val() == user.VipLevel) {
			holder.vipIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(VipResourceUtil
					.getVipIcon(user.VipLevel));
		}
		// The listener is replaced on every bind and captures this bind's position; only the
		// positive button has a callback, so cancelling leaves the member in place.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(context)
						.title(AppResources.StringRes.heart_move_delete_title)
						.content(AppResources.StringRes.heart_move_delete_message)
						.positiveText(AppResources.StringRes.heart_move_delete_confirm)
						.negativeText(AppResources.StringRes.heart_move_delete_cancel)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog,
									DialogAction action) {
								removeUser(position);
							}
						})
						.show();
			}
		});
		return convertView;
	}

	/**
	 * Row views cached in the convertView tag; deleteButton is a plain View because only its click
	 * listener is used.
	 */
	class HeartMoveViewHolder {
		RoundedImageView headImage;
		TextView nameText;
		TextView profileText;
		ImageView vipIcon;
		View deleteButton;
	}
}
