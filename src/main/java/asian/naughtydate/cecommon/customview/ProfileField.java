package asian.naughtydate.cecommon.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * One editable profile value bound to the server field name it is saved under. The value given
 * through setValue is remembered, so isModified tells whether the user changed it.
 */
public class ProfileField extends EditText {

    private String serverParamName;
    private String originalValue;

    public ProfileField(Context context) {
        super(context);
    }

    public ProfileField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileField setServerParamName(String name) {
        serverParamName = name;
        return this;
    }

    public String getServerParamName() {
        return serverParamName;
    }

    public ProfileField setValue(String value) {
        setText(value);
        markUnmodified();
        return this;
    }

    /**
     * The value sent to the server: the text as typed.
     */
    public String getValue() {
        return getText().toString();
    }

    public boolean isModified() {
        return !TextUtils.equals(getValue(), originalValue);
    }

    /**
     * Takes the current value as the one the profile already holds.
     */
    protected void markUnmodified() {
        originalValue = getValue();
    }

    /**
     * Makes the field a tap target that is not typed into, for values chosen from a picker.
     */
    protected void makePickerField() {
        setFocusable(false);
        setCursorVisible(false);
        setKeyListener(null);
    }
}
