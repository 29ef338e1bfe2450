// Stand-in for the Weibo SDK's WeiboMessage: the content of a post sent to Weibo.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	/**
	 * Typed as TextObject here; in the Weibo SDK this field holds any BaseMediaObject.
	 */
	public TextObject mediaObject;
}
