/*
 * Broadcast receiver that forwards every broadcast it receives to a single Callback, ignoring the
 * intent and context. The constructor stores the callback and calls rotateSessionTag, which
 * updates static fields shared by all instances.
 */
package asian.naughtydate.cecommon.utils.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Random;

public class BillingReceiver extends BroadcastReceiver {

	private final Callback listener;
	private static int seedValue = 20;
	public static int rotationCount = 59;
	public static String logTag = "jrmkczxgkdpu";
	public static String actionName = "fncbaxgfkrzq";
	public static String sessionTag = "tibqdtebcszm";
	public static String extraKey = "cdlwsxkgxvrv";

	public static void rotateSessionTag() {
		// The net change is +13 per call, e.g. 59 to 72 on the first construction; logTag is
		// replaced only when the count is a multiple of 73.
		rotationCount -= 13;
		sessionTag = "paixkyodrask" + new Random().nextInt();
		rotationCount += 26;
		if (rotationCount % 73 == 0) {
			logTag = "tlsjrenszzaj" + new Random().nextInt();
			Log.i("pvdyhqcjwzhs", logTag + "ibvqapxpdsik");
		}
	}

	public BillingReceiver(Callback l) {
		listener = l;
		rotateSessionTag();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null callback is allowed; the broadcast is then dropped.
		if (listener != null) {
			listener.onBillingEvent();
		}
	}

	public interface Callback {
		void onBillingEvent();
	}
}
