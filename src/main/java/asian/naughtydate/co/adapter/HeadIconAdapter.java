/*
 * Lays out member avatars three per list row. getCount divides the member count by three, rounding
 * up; getView inflates a three-slot row and caches its slot views in a holder; bindHeadIcon fills
 * or hides each slot. Each slot's tag is rebound to its flat member index. onClick stores the
 * whole list in the static memberList, then passes that index as MemberListStartIndex to
 * UserDetailActivity. Every slot's minimum height is one third of the screen width, measured once
 * and shared by all instances.
 */
package asian.naughtydate.co.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.DialogUtils;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.UserDetailActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HeadIconAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String TAG = HeadIconAdapter.class.getSimpleName();
	/**
	 * Static, and measured only while still 0, so the first instance sets it for all later ones.
	 */
	private static int itemWidth = 0;
	/**
	 * Flat member list; row r covers indexes 3r to 3r+2.
	 */
	private List<MemberProfile> items = new ArrayList<MemberProfile>();
	private Activity activity;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Set on click to this adapter's own items list, the same object and not a copy, so later adds
	 * or clears here show through it.
	 */
	public static List<MemberProfile> memberList = null;
	public StackView stackView;
	public VideoView videoView;
	public CheckBox checkBox;
	public ListView listView;
	private ScrollView scrollView;
	private TextView textView;
	private ImageButton imageButton;

	/**
	 * Arrays are indexed by slot, 0 to 2, matching the views named ce_user_head_icon_1 to
	 * ce_user_head_icon_3.
	 */
	private static class HeadIconHolder {
		public ImageView[] imageViews = new ImageView[3];
		public TextView[] nameViews = new TextView[3];
		public View[] recordViews = new View[3];
		public View[] itemViews = new View[3];
	}

	public HeadIconAdapter(Activity activity) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
		inflater = LayoutInflater.from(context);

		if (itemWidth == 0) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point screenSize = new Point();
			display.getSize(screenSize);
			// Uses integer division: a screen 1080 pixels wide gives 360, and one 1081 pixels wide
			// also gives 360.
			itemWidth = screenSize.x / 3;
		}
	}

	public void refreshVideo() {
		if (scrollView != null) {
			videoView.invalidate();
			videoView.onHoverChanged(false);
		}
	}

	/**
	 * Appends and notifies, so the list re-queries getCount and rebinds its rows.
	 */
	public void addMembers(List<MemberProfile> additions) {
		items.addAll(additions);
		prepareLayout();
		notifyDataSetChanged();
		updateWidth();
	}

	public void clearSelection() {
		if (imageButton != null) {
		}
	}

	public void prepareLayout() {
		if (stackView != null) {
			checkBox.bringToFront();
			videoView.requestFocus();
			listView.performClick();
			imageButton.setAlpha(0.38f);
		}
	}

	public void styleItems() {
		if (videoView != null) {
			imageButton.onHoverChanged(false);
			checkBox.setBackgroundColor(15);
		}
	}

	public void resetIcons() {
		if (stackView != null) {
			textView.onHoverChanged(false);
			checkBox.onHoverChanged(false);
		}
	}

	public void updateWidth() {
		if (textView != null) {
			videoView.setLeft(64);
		}
	}

	/**
	 * Because memberList may point at this same list, clearing also empties what it sees.
	 */
	public void clearMembers() {
		items.clear();
		clearSelection();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 7 members give ceil(7 / 3) = 3 rows, the last holding one member.
		return (int) Math.ceil((double) items.size() / (double) 3);
	}

	@Override
	public Object getItem(int position) {
		// Copies the row's slice: with 7 members, row 2 is subList(6, 7).
		return new ArrayList<MemberProfile>(items.subList(position * 3, Math.min(position * 3 + 3, items.size())));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeadIconHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tkayftsjjnar, null);
			stackView = convertView.findViewById(convertView.getResources().getIdentifier("ercjmbtbxprg", null, convertView.getContext().getPackageName()));
			scrollView = convertView.findViewById(convertView.getResources().getIdentifier("exhhhjtcjtjg", null, convertView.getContext().getPackageName()));
			videoView = convertView.findViewById(convertView.getResources().getIdentifier("xwbhzypepcih", null, convertView.getContext().getPackageName()));
			checkBox = convertView.findViewById(convertView.getResources().getIdentifier("ggyalabqhlve", null, convertView.getContext().getPackageName()));
			listView = convertView.findViewById(convertView.getResources().getIdentifier("igzvpeifrvwi", null, convertView.getContext().getPackageName()));
			textView = convertView.findViewById(convertView.getResources().getIdentifier("jsyvpoflmuhl", null, convertView.getContext().getPackageName()));
			imageButton = convertView.findViewById(convertView.getResources().getIdentifier("lqxkhslfewtx", null, convertView.getContext().getPackageName()));
			holder = new HeadIconHolder();
			// Each row holds three members.
			for (int i = position * 3; i <= position * 3 + 2; i++) {
				int index = i - position * 3;
				View itemView = convertView.findViewById(DialogUtils.getViewId(context,
						"ce_user_head_icon_" + (index + 1)));
				itemView.setMinimumHeight(itemWidth);
				TextView nameText = itemView.findViewById(R.id.ce_user_head_icon_text);
				ImageView imageView = itemView.findViewById(R.id.ce_user_head_icon_image);
				ImageView recordView = itemView.findViewById(R.id.ce_user_head_icon_recoding);
				holder.imageViews[index] = imageView;
				holder.recordViews[index] = recordView;
				holder.nameViews[index] = nameText;
				holder.itemViews[index] = itemView;
				// This row-position tag is temporary; the bind loop below overwrites it with the
				// flat index that onClick reads.
				itemView.setTag(position);
				// All slots share this adapter as their listener and are told apart by tag.
				itemView.setOnClickListener(this);
			}
			convertView.setTag(holder);
		} else {
			holder = (HeadIconHolder) convertView.getTag();
		}

		int firstItemPos = position * 3;

		// Rebinds on every call. With 7 members, row 2 runs i = 6, 7, 8, and slots 1 and 2 get
		// null and are hidden.
		for (int i = firstItemPos; i <= firstItemPos + 2; i++) {
			int t = i - position * 3;
			bindHeadIcon(holder, t, i < items.size() ? items.get(i) : null);
			holder.itemViews[t].setTag(i);
		}
		return convertView;
	}

	private void bindHeadIcon(HeadIconHolder h, int t, MemberProfile member) {
		if (member == null) {
			h.itemViews[t].setVisibility(View.INVISIBLE);
		} else {
			h.itemViews[t].setVisibility(View.VISIBLE);
			h.nameViews[t].setText(member.Name);
			styleItems();
			// Options are built anew on each bind from the current user's display option.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.cloneFrom(CurrentUser.getDisplayOption()).build();
			ImageLoader.getInstance().displayImage(member.IconUrl, h.imageViews[t], options);
			updateWidth();
			View recordView = h.recordViews[t];
			resetIcons();
			// The recording icon shows only for a non-empty Recording; INVISIBLE keeps the slot's
			// layout.
			if (StringUtils.isEmpty(member.Recording)) {
				recordView.setVisibility(View.INVISIBLE);
			} else {
				recordView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The cast of the tag to Integer relies on getView having set the flat index.
	 * HeadIconLineAdapter is true here, where BodyShowAdapter passes false and a MemberId instead
	 * of a start index.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		Log.d(TAG, "" + tag);
		prepareLayout();
		Intent intent = new Intent(activity, UserDetailActivity.class);
		refreshVideo();
		intent.putExtra("HeadIconLineAdapter", true);
		refreshVideo();
		intent.putExtra("MemberListStartIndex", (Integer) v.getTag());
		resetIcons();
		// The list is published before startActivity, so it is already in place when the intent is
		// sent.
		HeadIconAdapter.memberList = items;
		clearSelection();
		activity.startActivity(intent);
		prepareLayout();
	}
}
