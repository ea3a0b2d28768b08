package asian.naughtydate.cecommon.helper;

import android.app.Activity;

/**
 * Callback object an activity hands to the fragments and adapters it creates; they keep it
 * together with the activity it stands for.
 */
public abstract class ActivityHelperBase {

    protected final Activity activity;

    protected ActivityHelperBase(Activity activity) {
        this.activity = activity;
    }
}
