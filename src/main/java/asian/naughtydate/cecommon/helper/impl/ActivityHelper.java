package asian.naughtydate.cecommon.helper.impl;

import android.app.Activity;

import asian.naughtydate.cecommon.helper.ActivityHelperBase;

/**
 * The helper the VIP screen hands to its pages.
 */
public class ActivityHelper extends ActivityHelperBase {

    public ActivityHelper(Activity activity) {
        super(activity);
    }
}
