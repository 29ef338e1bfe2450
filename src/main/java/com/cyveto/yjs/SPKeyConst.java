/*
 * Collects five string key constants: one user-info key and four keys for remember-me and buy-tip
 * flags.
 */
package com.cyveto.yjs;

public class SPKeyConst {

	public final static String UserInfo = "userInfo";
	public final static String UserInfo_remeberme = "remeberme";
	public final static String UserInfo_tip_buynow = "tip_buynow";
	public final static String UserInfo_tip_buycup = "tip_buycup";
	public final static String UserInfo_tip_buyshare = "tip_buyshare";

}
