// Stand-in for the Weibo SDK's IWeiboHandler: Response gets Weibo's answers to shares.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
