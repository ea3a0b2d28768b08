/*
 * Shows a birthday as yyyy-MM-dd text, and a tap opens a date dialog that starts at the held
 * Calendar. A picked date rewrites the text, and because getValue reads the text, isModified turns
 * true once the text differs from what setItem marked.
 */
package asian.naughtydate.cecommon.customview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Profile row for the birthday, picked in a date dialog. The value is the date as yyyy-MM-dd.
 */
public class BirthdayInputView extends ProfileField implements View.OnClickListener {

    /**
     * Locale.US keeps the digits ASCII in any device language, so the text stays in the yyyy-MM-dd
     * form.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Starts at the current date, so the dialog opens on today until a date is set. A null date in
     * setItem keeps the previous date.
     */
    private final Calendar birthday = Calendar.getInstance();

    public BirthdayInputView(Context context) {
        super(context);
        init();
    }

    public BirthdayInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        makePickerField();
        setOnClickListener(this);
    }

    /**
     * A null birthday leaves the text empty, so the hint shows.
     */
    public BirthdayInputView setItem(String hint, Date date) {
        setHint(hint);
        if (date != null) {
            birthday.setTime(date);
            setText(format.format(date));
        } else {
            setText("");
        }
        // Runs after setText so that the shown date, or the empty text, becomes the baseline for
        // isModified.
        markUnmodified();
        return this;
    }

    @Override
    public void onClick(View v) {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The dialog's month is zero-based like Calendar's, so it is passed on unchanged.
                birthday.set(year, month, dayOfMonth);
                setText(format.format(birthday.getTime()));
            }
        }, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH)).show();
    }
}
