/*
 * Receives WeChat SDK callbacks delivered by intent, reports successful message sends on the
 * EventBus, and then closes itself. onCreate and onNewIntent both hand the intent to the IWXAPI,
 * which dispatches it to onReq or onResp. The activity also registers itself as a response
 * listener on a Model, so OnMessageResponse can show a server message in a dialog before
 * finishing.
 */
package com.cyveto.yjs.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cyveto.yjs.R;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.module.TopicCheckCode;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, BusinessResponse {

	private IWXAPI api;
	private Model model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", false);
		model = new Model(this);
		// handleIntent dispatches the launching intent to onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
		model.addResponseListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent means later getIntent() calls return the newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// type 2: send-message-to-WeChat response
		if (SendMessageToWX.TYPE == resp.getType()) {
			// Only a successful send posts an event, with what 2 and the transaction string as
			// data; failures and other response types just finish.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				SendMessageToWX.Resp r = (SendMessageToWX.Resp)resp;
				Event event = new Event();
				event.what = 2;
				event.fromClass = WXEntryActivity.class;
				event.data = r.transaction;
				EventBus.getDefault().post(event);
			}
		}
		finish();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Assumes the response JSON has a status object and, on success, a data object.
		STATUS s = STATUS.fromJson(jo
				.optJSONObject("status"));
		if(s.succeed == 1){
			JSONObject data = jo.optJSONObject("data");
			String code = data.optString("code");
			String msg = data.optString("msg");

			// A dialog appears only when msg is non-empty; a non-empty code is cached and a note
			// is appended to the message first.
			if(!Util.isNullOrEmptyString(msg)){
				if(!Util.isNullOrEmptyString(code)){
					TopicCheckCode.getInstance().setInputCodeCache(this, code);
					msg+=getString(R.string.checkcode_note);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);  
				builder.setMessage(msg);  
				builder.setTitle("提示");  
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
					@Override  
                    public void onClick(DialogInterface dialog, int which) {  
                        dialog.dismiss();  
                        finish();
                    } 
				});
				// Because the dialog cannot be cancelled, the activity finishes only when the
				// positive button is tapped.
				builder.setCancelable(false);
				builder.show();
				return;
			}
		}
		
		// Failed responses and empty messages close the activity at once.
		finish();
	}
}
