/*
 * Shows a list of text labels, one row per string held by the base list adapter, using a view
 * holder. A new row is inflated, and its label view is stored in a holder set as the row's tag. A
 * reused row gets that holder back from its tag, and each call sets the label to the string at the
 * position.
 */
package asian.naughtydate.co.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import asian.naughtydate.co.R;

public class LabelAdapter extends BaseListAdapter<String> {

    public TextView titleView;
    public CheckBox checkBox;
    private Button actionButton;

    public LabelAdapter(Context context) {
        super(context);
    }

    private class ViewHolder {
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.f_inflater_activity_user_detail, null);


            titleView = convertView.findViewById(convertView.getResources().getIdentifier("jvzwnemtprxs", null, convertView.getContext().getPackageName()));

            checkBox = convertView.findViewById(convertView.getResources().getIdentifier("lescmmqiqtbh", null, convertView.getContext().getPackageName()));

            actionButton = convertView.findViewById(convertView.getResources().getIdentifier("xseixqfnslfc", null, convertView.getContext().getPackageName()));

            holder.label = convertView.findViewById(R.id.f_inflater_activity_user_detail_label);

            // The tag lets the else branch get the holder back. Without it, the cast on reuse
            // would yield null and setText would throw.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The base class's generic parameter types getItem as String, so no cast is needed.
        String label = getItem(position);
        holder.label.setText(label);
        return convertView;
    }
}
