/*
 * Stand-in for the WeChat Open SDK request base class (BaseReq), under the name the code uses.
 */
package com.tencent.b.b.c;

public class a_2 {
}
