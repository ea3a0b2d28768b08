/*
 * Shows body-show posts two per list row. getCount halves the post count, rounding up, and getItem
 * returns that row's one or two posts. getView inflates a row with two slots and keeps their
 * holders in the row's tag. bindRow fills each slot from its post, or hides it when the row has no
 * second post, and a slot click opens UserDetailActivity for the poster's UserId. addItems and
 * clearItems change the flat post list and then call notifyDataSetChanged. Fields such as gridView
 * and calendarView are reassigned on each inflation, so they refer to the most recently inflated
 * row.
 */
package asian.naughtydate.co.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.StackView;
import android.widget.TextView;

import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.data.MemberProfile;
import com.makeramen.roundedimageview.RoundedImageView;
import asian.naughtydate.cecommon.utils.DialogUtils;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.UserDetailActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BodyShowAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = BodyShowAdapter.class.getSimpleName();
    public static List<MemberProfile> memberList = null;
    public static List<BodyShow> dataList = null;
    public CalendarView calendarView;
    /**
     * Flat post list; row r covers indexes 2r and 2r+1.
     */
    private ArrayList<BodyShow> items = new ArrayList<BodyShow>();
    private Activity activity;
    private Context context;
    private LayoutInflater inflater;
    public EditText editText;
    public CheckBox checkBox;
    private StackView stackView;
    private GridView gridView;
    private TextView textView;

    /**
     * Cached views for one slot of a row; position is the flat post index last bound to it.
     */
    class RowHolder {
        public TextView nameText;
        public TextView contentText;
        public ImageView imageView;
        public View voiceIcon;
        public RoundedImageView vipIcon;
        public int position;
        public RoundedImageView headView;
        View itemView;

    }

    /**
     * Inflation and resources use the application context, while the activity is kept so the click
     * listeners can start UserDetailActivity from it.
     */
    public BodyShowAdapter(Activity activity) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes a flat post index, not a row position.
     */
    public BodyShow getItemAt(int pos) {
        return items.get(pos);
    }

    public void focusViews() {
        if (gridView != null) {
            gridView.performClick();
            stackView.showContextMenu();
            calendarView.requestFocus();

        }
    }

    public void addItems(List<BodyShow> newItems) {
        items.addAll(newItems);
        focusViews();
        notifyDataSetChanged();
        focusViews();
    }

    public void invalidateGrid() {
        if (checkBox != null) {
            gridView.invalidate();
            editText.performClick();
        }
    }

    public void updateCalendar() {
        if (calendarView != null) {
            editText.onHoverChanged(true);
            gridView.setLeft(98);
        }
    }

    public void clearItems() {
        items.clear();
        invalidateGrid();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up so a lone last post still gets a row: 5 posts give ceil(2.5) = 3 rows, and 0
        // posts give 0.
        return (int) Math.ceil((double) items.size() / (double) 2);
    }

    @Override
    public Object getItem(int position) {
        // Copies the row's slice, and Math.min keeps the end in range: with 5 posts, row 2 is
        // subList(4, 5), a single post.
        return new ArrayList<BodyShow>(items.subList(position * 2, Math.min(position * 2 + 2, items.size())));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Replaced by the cached holder list when a view is recycled.
        ArrayList<RowHolder> holders = new ArrayList<>();

        if (convertView == null) {

            // With a null root, the parent's layout params are not applied during inflation.
            convertView = inflater.inflate(R.layout.tfnuljtvjpkt, null);
            stackView = convertView.findViewById(convertView.getResources().getIdentifier("bjnspoilzsao", null, convertView.getContext().getPackageName()));
            calendarView = convertView.findViewById(convertView.getResources().getIdentifier("pziqthdsujap", null, convertView.getContext().getPackageName()));
            editText = convertView.findViewById(convertView.getResources().getIdentifier("pzrwwpaygbdh", null, convertView.getContext().getPackageName()));
            gridView = convertView.findViewById(convertView.getResources().getIdentifier("uzvdpepqhjbl", null, convertView.getContext().getPackageName()));
            checkBox = convertView.findViewById(convertView.getResources().getIdentifier("kzkknufhngvy", null, convertView.getContext().getPackageName()));
            textView = convertView.findViewById(convertView.getResources().getIdentifier("ndqwtqxaxnyf", null, convertView.getContext().getPackageName()));
            // Each row holds two body shows.
            for (int i = position * 2; i <= position * 2 + 1; i++) {
                RowHolder rowHolder = new RowHolder();
                // i - position * 2 is 0 and then 1, so the slots are found by the names
                // c_bodyshow_line_1 and c_bodyshow_line_2.
                View itemView = convertView
                        .findViewById(DialogUtils.getViewId(context, "c_bodyshow_line_" + (i - position * 2 + 1)));
                rowHolder.itemView = itemView;
                rowHolder.nameText = itemView.findViewById(R.id.c_bodyshow_item_name_text);
                rowHolder.contentText = itemView.findViewById(R.id.c_bodyshow_item_bodyshow_text);
                rowHolder.imageView = itemView.findViewById(R.id.c_bodyshow_item_bodyshow_image);
                rowHolder.headView = itemView.findViewById(R.id.c_bodyshow_item_head_image);
                rowHolder.voiceIcon = itemView.findViewById(R.id.c_bodyshow_item_voice_icon);
                rowHolder.vipIcon = convertView.findViewById(R.id.f_fragment_recommend_user_vip_icon);
                // Each slot's corners are rounded, using half the dimension resource as the
                // radius.
                float radius = context.getResources().getDimension(R.dimen.tumrjkmoauqf) / 2;
                DialogUtils.setCornerRadius(itemView, radius);
                holders.add(rowHolder);
            }
            // The tag holds the holders in slot order, and the recycle branch casts it back; that
            // cast relies on this being the only code that sets the tag.
            convertView.setTag(holders);
        } else {
            holders = (ArrayList<RowHolder>) convertView.getTag();
        }

        // Rebinds on every call, fresh or recycled. For row 3 the flat indexes are 6 and 7, and an
        // index at or past items.size() binds null, so that slot is hidden.
        int firstItemPos = position * 2;
        int lastItemPos = firstItemPos + 1;
        for (int i = firstItemPos; i <= lastItemPos; i++) {
            int t = i - position * 2;
            holders.get(t).position = i;
            bindRow(holders.get(t), i < items.size() ? items.get(i) : null, i);
        }

        return convertView;
    }

    private void bindRow(RowHolder h, final BodyShow item, final int position) {
        // INVISIBLE rather than GONE keeps the empty slot's space, so a lone post in the last row
        // stays in its column.
        if (item == null) {
            h.itemView.setVisibility(View.INVISIBLE);
        } else {
            h.itemView.setVisibility(View.VISIBLE);
            // A new listener on each bind replaces the old one, so a recycled slot opens the post
            // it now shows.
            h.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "position: " + position);
                    Intent intent = new Intent(activity, UserDetailActivity.class);
                    // This path passes false plus the poster's id under MemberId, where
                    // HeadIconAdapter passes true with a MemberListStartIndex.
                    intent.putExtra("HeadIconLineAdapter", false);
                    intent.putExtra("MemberId", item.UserId);
                    activity.startActivity(intent);
                }
            });
            h.nameText.setText(item.UserName);
            focusViews();
            h.contentText.setText(item.Content);
            updateCalendar();
            // The photo and the avatar load asynchronously through the shared ImageLoader with the
            // same body-show options.
            ImageLoader.getInstance().displayImage(item.PhotoUrl, h.imageView, ImageOptions.bodyShowOptions);
            focusViews();
            ImageLoader.getInstance().displayImage(item.HeadIcon, h.headView, ImageOptions.bodyShowOptions);
            invalidateGrid();
            // The voice icon appears only when the post has a non-empty RecordingUrl.
            if (!StringUtils.isEmpty(item.RecordingUrl)) {
                h.voiceIcon.setVisibility(View.VISIBLE);
            } else {
                h.voiceIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Slot clicks are handled by the listeners set in bindRow, not here.
     */
    @Override
    public void onClick(View v) {
    }
}
