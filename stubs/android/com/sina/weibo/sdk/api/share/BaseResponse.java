// Stand-in for the Weibo SDK's BaseResponse: Weibo's answer to a share (errCode 0 sent,
// 1 cancelled, 2 failed) with the request's transaction id.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	/**
	 * The Weibo SDK's BaseResponse also carries errMsg.
	 */
	public int errCode;
	public String transaction;
}
