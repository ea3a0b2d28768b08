/*
 * Stand-in for the WeChat Open SDK event handler interface (IWXAPIEventHandler), under the name the
 * code uses.
 */
package com.tencent.b.b.g;

public interface b_2 {
	/** A request from WeChat (onReq). */
	void a(com.tencent.b.b.c.a_2 req);

	/** A response from WeChat, e.g. the outcome of a payment (onResp). */
	void a(com.tencent.b.b.c.b_2 resp);
}
