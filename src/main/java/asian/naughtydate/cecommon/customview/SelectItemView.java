/*
 * Keeps the picked label in its own value field, apart from the shown text, so getValue and
 * therefore isModified compare labels without the unit. setOptionsWithUnit strips the unit from
 * the given text to get the starting value and marks it unmodified. A tap opens a single-choice
 * dialog on the option labels with the current value checked, and a pick sets value and shows it
 * with the unit.
 */
package asian.naughtydate.cecommon.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import asian.naughtydate.cecommon.utils.Pair;

/**
 * Profile row whose value is picked from an option list in a dialog. The value is the picked
 * option's label; the text shows it followed by the unit, if any (e.g. "170CM").
 */
public class SelectItemView extends ProfileField implements View.OnClickListener {

    private List<Pair<String, String>> options = new ArrayList<Pair<String, String>>();
    private String unit = "";
    private String value = "";

    public SelectItemView(Context context) {
        super(context);
        init();
    }

    public SelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        makePickerField();
        setOnClickListener(this);
    }

    public SelectItemView setOptions(String hint, String currentText, List<Pair<String, String>> options) {
        return setOptionsWithUnit(hint, currentText, options, "");
    }

    /**
     * currentText is the shown text, unit included; the value is currentText without the unit.
     */
    public SelectItemView setOptionsWithUnit(String hint, String currentText, List<Pair<String, String>> options,
            String unit) {
        this.options = options;
        this.unit = unit == null ? "" : unit;
        value = currentText == null ? "" : currentText;
        // A text that does not end with the unit is kept whole as the value.
        if (this.unit.length() > 0 && value.endsWith(this.unit)) {
            value = value.substring(0, value.length() - this.unit.length());
        }
        setHint(hint);
        setText(currentText);
        // getValue is overridden, so the baseline stored here is the unit-less value rather than
        // the text.
        markUnmodified();
        return this;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void onClick(View v) {
        final String[] labels = new String[options.size()];
        int checked = -1;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = options.get(i).key;
            // The last label equal to the value is checked. With no match, checked stays -1 and no
            // item is checked.
            if (labels[i].equals(value)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getHint())
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        value = labels[which];
                        // isModified now compares this label with the value set by
                        // setOptionsWithUnit.
                        setText(value + unit);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
