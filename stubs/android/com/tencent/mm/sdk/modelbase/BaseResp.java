// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, with its result code and
// the request's transaction id.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * The WeChat SDK's ErrCode also defines ERR_COMM, ERR_AUTH_DENIED and more; this stub has only
	 * these two.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String transaction;

	public abstract int getType();
}
