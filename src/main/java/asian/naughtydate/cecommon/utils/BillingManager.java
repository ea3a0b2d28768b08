package asian.naughtydate.cecommon.utils;

import android.app.Activity;

import asian.naughtydate.cecommon.utils.billing.IabHelper;

/**
 * Holds the IabHelper of one activity, so the activity can hand its results to it.
 */
public class BillingManager {
	private final IabHelper billingHelper;

	public BillingManager(Activity activity, String base64PublicKey) {
		billingHelper = new IabHelper(activity, base64PublicKey);
	}

	public IabHelper getBillingHelper() {
		return billingHelper;
	}
}
