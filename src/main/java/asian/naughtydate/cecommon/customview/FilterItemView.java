/*
 * Builds a title row and a value row in code, and holds a list of label/code pairs plus the index
 * of the chosen pair. setOptions fixes the initial choice from a label. A tap either opens a
 * single-choice dialog that updates the index and the shown label, or, when the user's VIP level
 * value is below the target, starts buyVipClass. getCurrentSelection reads the label and code back
 * through the index.
 */
package asian.naughtydate.cecommon.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.Pair;

/**
 * One search-filter row: a title and the current choice, picked from an option list in a
 * dialog. A user below the target VIP level gets the buy-VIP activity instead of the dialog.
 */
public class FilterItemView extends LinearLayout implements View.OnClickListener {

    /** The chosen option: its label and its code. */
    public static class Selection {
        public final String name;
        public final String code;

        /**
         * name is the pair's key and code is the pair's value.
         */
        public Selection(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }

    private TextView titleText;
    private TextView valueText;
    private List<Pair<String, String>> options = new ArrayList<Pair<String, String>>();
    /**
     * -1 means the option list is empty; any other value indexes options.
     */
    private int selectedIndex = -1;
    private String serverParamName;
    private CoreEnums.VipLevel targetMinVipLevel = CoreEnums.VipLevel.None;
    private Class<?> buyVipClass;

    public FilterItemView(Context context) {
        super(context);
        init(context);
    }

    public FilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A zero width with weight 1 lets the title take the leftover space, which pushes the
        // value text to the right end.
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueText = new TextView(context);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    /**
     * The option whose label is currentLabel is chosen; with no such option the first one is.
     */
    public void setOptions(List<Pair<String, String>> options, String title, String currentLabel) {
        this.options = options;
        titleText.setText(title);
        // Defaults to the first option, which a matching label below overrides. With duplicate
        // labels, the last match wins.
        selectedIndex = options.isEmpty() ? -1 : 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).key.equals(currentLabel)) {
                selectedIndex = i;
            }
        }
        // With no options, currentLabel is shown as it was given.
        valueText.setText(selectedIndex >= 0 ? options.get(selectedIndex).key : currentLabel);
    }

    public void setServerParamName(String name) {
        serverParamName = name;
    }

    public void setTargetMinVipLevel(CoreEnums.VipLevel level) {
        targetMinVipLevel = level;
    }

    public void setBuyVipClass(Class<?> activityClass) {
        buyVipClass = activityClass;
    }

    /**
     * With no option to choose from, the shown label and no code.
     */
    public Selection getCurrentSelection() {
        if (selectedIndex < 0) {
            return new Selection(valueText.getText().toString(), null);
        }
        Pair<String, String> option = options.get(selectedIndex);
        return new Selection(option.key, option.value);
    }

    @Override
    public void onClick(View v) {
        // Compares the numeric val of the two levels. When the user is below the target the dialog
        // never opens, and with buyVipClass unset the tap does nothing.
        if (CurrentUser.getVipLevel().val() < targetMinVipLevel.val()) {
            if (buyVipClass != null) {
                getContext().startActivity(new Intent(getContext(), buyVipClass));
            }
            return;
        }
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = options.get(i).key;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(titleText.getText())
                .setSingleChoiceItems(labels, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is stored as an index into the current options, so a later
                        // setOptions call replaces it.
                        selectedIndex = which;
                        valueText.setText(options.get(which).key);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
