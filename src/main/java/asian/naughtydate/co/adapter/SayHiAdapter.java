/*
 * Shows one member per row, with an avatar and a line of age and height text, reading members from
 * a list that addMembers appends to. getView inflates only when no recycled view is passed. It
 * looks up the row's views by id on every call instead of caching them in a tag.
 */
package asian.naughtydate.co.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.TextView;

import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.data.MemberProfile;
import com.makeramen.roundedimageview.RoundedImageView;
import asian.naughtydate.cecommon.utils.ProfileOptions;
import asian.naughtydate.co.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SayHiAdapter extends BaseAdapter {
    /**
     * Position i in this list is row i.
     */
    private ArrayList<MemberProfile> items = new ArrayList<MemberProfile>();
    private Context context;
    private CalendarView calendarView;
    private Button button;
    private TextView textView;

    public SayHiAdapter(Context context) {
        this.context = context;
    }

    public MemberProfile getMember(int position) {
        return items.get(position);
    }

    /**
     * Does not call notifyDataSetChanged, so callers must do so before the list shows the
     * additions.
     */
    public void addMembers(List<MemberProfile> newMembers) {
        items.addAll(newMembers);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view skips inflation but is still rebound below.
        if (convertView == null) {

            // The fields below are reassigned on each inflation, so they refer to the most
            // recently inflated row.
            convertView = View.inflate(context, R.layout.papfrhchcymo, null);
            calendarView = convertView.findViewById(convertView.getResources().getIdentifier("ycmeochcmifz", null, convertView.getContext().getPackageName()));
            button = convertView.findViewById(convertView.getResources().getIdentifier("penaoatjdnva", null, convertView.getContext().getPackageName()));
            textView = convertView.findViewById(convertView.getResources().getIdentifier("iaxqthjzclbp", null, convertView.getContext().getPackageName()));
        }
        RoundedImageView headIcon = convertView.findViewById(R.id.f_inflater_batch_say_hi_head_icon);
        CheckBox checkBox = convertView.findViewById(R.id.f_inflater_batch_say_hi_check_box);
        // This local shadows the textView field; the age and height line is set on this row's
        // view.
        TextView textView = convertView.findViewById(R.id.f_inflater_batch_say_hi_text_view);
        MemberProfile member = items.get(position);
        // The avatar loads asynchronously with the shared icon options.
        ImageLoader.getInstance().displayImage(member.IconUrl, headIcon, ImageOptions.iconOptions);
        // Three literal substrings are removed from the resource string before it is formatted
        // with Age. The height text follows after one space.
        textView.setText(String.format(context.getString(R.string.haeeujvanqlc).replace("itstfmnjhfgh", "").replace("ksgfczajyxrc", "").replace("whsmfnoyxeyy", ""), member.Age) + " " + ProfileOptions.getHeightText(member));

        return convertView;
    }


}
