package asian.naughtydate.co.customview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import asian.naughtydate.cecommon.customview.ProfileField;

/**
 * Labelled profile row: a title on the left and the field on the right. The row is built in
 * code and exposed as view, for the caller to add to its layout.
 */
public class ProfileItem {

    public final LinearLayout view;
    private final ProfileField field;

    public ProfileItem(Context context, int titleResId, int hintResId, ProfileField field) {
        this.field = field;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);

        TextView title = new TextView(context);
        title.setText(titleResId);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        field.setHint(hintResId);
        field.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        view.addView(field, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * The fields of the given rows, in row order.
     */
    public static List<ProfileField> collectFields(List<ProfileItem> items) {
        List<ProfileField> fields = new ArrayList<ProfileField>(items.size());
        for (ProfileItem item : items) {
            fields.add(item.field);
        }
        return fields;
    }
}
