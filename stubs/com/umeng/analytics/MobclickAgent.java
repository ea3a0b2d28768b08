/*
 * Stand-in for the Umeng analytics agent (MobclickAgent), with the real SDK's names. The real SDK
 * (com.umeng.umsdk:analytics with its common SDK) reports to Umeng's servers, which no run here may
 * reach, so no analytics service is used: every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
	private MobclickAgent() {
	}

	/** An activity is paused. */
	public static void onPause(Context context) {
	}

	/** An activity is resumed. */
	public static void onResume(Context context) {
	}

	/** A page (fragment) is shown. */
	public static void onPageStart(String pageName) {
	}

	/** A page (fragment) is hidden. */
	public static void onPageEnd(String pageName) {
	}
}
