/*
 * Stand-in for the WeChat Open SDK factory (WXAPIFactory), under the name the code uses. WeChat is
 * not installed here: the API it makes handles no intent, so no payment is ever made.
 */
package com.tencent.b.b.g;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class c {
	private c() {
	}

	/** Makes the API object for an app id (WXAPIFactory.createWXAPI). */
	public static a_2 a(Context context, final String appId) {
		return new a_2() {
			@Override
			public boolean a(Intent intent, b_2 handler) {
				// No WeChat app sends anything here, so there is nothing to hand on.
				Log.d("WeChatApi", "WeChat is not installed; intent not handled for app id " + appId);
				return false;
			}
		};
	}
}
