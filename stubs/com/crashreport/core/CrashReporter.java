/*
 * Stand-in for the crash-report service client. There is no crash-report service here: a report is
 * only logged, nothing is sent.
 */
package com.crashreport.core;

import android.content.Context;
import android.util.Log;

public final class CrashReporter {
	private CrashReporter() {
	}

	public static void reportError(Context context, Throwable ex) {
		Log.w("CrashReporter", "Crash not sent (no crash-report service): " + ex);
	}
}
