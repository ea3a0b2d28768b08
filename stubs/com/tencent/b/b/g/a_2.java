/*
 * Stand-in for the WeChat Open SDK API object (IWXAPI), under the name the code uses. WeChat is not
 * installed here, so no payment is ever made.
 */
package com.tencent.b.b.g;

import android.content.Intent;

public interface a_2 {
	/**
	 * Hands an intent from WeChat to the handler (IWXAPI.handleIntent).
	 *
	 * @return false when the intent carries no WeChat request or response.
	 */
	boolean a(Intent intent, b_2 handler);
}
