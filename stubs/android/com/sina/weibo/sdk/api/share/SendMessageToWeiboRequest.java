// Stand-in for the Weibo SDK's SendMessageToWeiboRequest: a post handed to Weibo, tagged with a
// transaction id.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {

	public String transaction;
	public WeiboMessage message;
}
