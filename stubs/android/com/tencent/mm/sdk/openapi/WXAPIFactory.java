// Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it. No WeChat runs here:
// the stand-in takes each request as the WeChat user would (a share with a message is sent, any
// other request is cancelled) and answers it the way WeChat does, by starting the app's
// <package>.wxapi.WXEntryActivity with the answer in the intent, which handleIntent turns into an
// onResp call. A PayReq is answered at <package>.wxapi.WXPayEntryActivity, as the user cancelling
// the payment (errCode -2); only a test may make it answer paid, through setPayErrCodeForTest.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

	private static final String EXTRA_TYPE = "_wxstub_resp_type";
	private static final String EXTRA_ERR_CODE = "_wxstub_resp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxstub_resp_transaction";

	private static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

	/** Test only: the errCode the next pay answers carry (ERR_OK for paid). */
	public static void setPayErrCodeForTest(int errCode) {
		payErrCode = errCode;
	}

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always true in this stub; the WeChat SDK reports whether WeChat is installed on
				// the device.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				boolean pay = req instanceof PayReq;
				// Only prepayId is checked here; the WeChat SDK's PayReq.checkArgs also rejects an
				// empty appId, partnerId, nonceStr, timeStamp, packageValue or sign, and sendReq
				// then returns false.
				if (pay && ((PayReq) req).prepayId == null) {
					return false;
				}
				boolean sent = req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null;
				Intent answer = new Intent().setClassName(context,
						context.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
				answer.putExtra(EXTRA_TYPE, req.getType());
				answer.putExtra(EXTRA_ERR_CODE, pay ? payErrCode : sent ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
				answer.putExtra(EXTRA_TRANSACTION, req.transaction);
				if (!(context instanceof Activity)) {
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
				if (type != SendMessageToWX.TYPE && type != PayReq.TYPE) {
					return false;
				}
				BaseResp resp = type == PayReq.TYPE ? new PayResp() : new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
