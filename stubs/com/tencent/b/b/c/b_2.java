/*
 * Stand-in for the WeChat Open SDK response base class (BaseResp), under the name the code uses.
 */
package com.tencent.b.b.c;

public class b_2 {
	/** The error code (errCode): 0 success, -2 cancelled by the user, others failure. */
	public int a;
}
