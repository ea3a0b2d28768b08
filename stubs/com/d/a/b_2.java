/*
 * Stand-in for the Umeng analytics agent (MobclickAgent), under the name the code uses. No analytics
 * service is used here: every call does nothing.
 */
package com.d.a;

import android.content.Context;

public final class b_2 {
	private b_2() {
	}

	/** An activity is paused (onPause). */
	public static void a(Context context) {
	}

	/** An activity is resumed (onResume). */
	public static void b(Context context) {
	}

	/** A page (fragment) is shown (onPageStart). */
	public static void a(String pageName) {
	}

	/** A page (fragment) is hidden (onPageEnd). */
	public static void b(String pageName) {
	}
}
