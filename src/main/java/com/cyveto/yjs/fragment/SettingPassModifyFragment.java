/*
 * Lets the user change either the login password (type 1) or the 柜密码 (type 2), after an SMS check.
 * On attach it fetches SETTING_INFO, and the reply stores the account's phone in mobileServer and
 * locks the phone field when one exists. The getcode button asks for an SMS code. On success it
 * starts a countdown on mHandler that keeps the button disabled. Submit checks the form locally
 * and sends the modify request that matches type. All replies come back through OnMessageResponse,
 * which tells them apart by URL suffix, and a successful modify hands off to
 * SettingPassSetFragment.done.
 */
package com.cyveto.yjs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyveto.yjs.R;
import com.cyveto.yjs.base.BaseFragmentActivity;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Check;
import com.cyveto.yjs.util.MD5;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPassModifyFragment extends Fragment implements View.OnClickListener, BusinessResponse {
	
	private View contentView;
	private EditText mobile;
	private Button getcode;
	private EditText code;
	private EditText pass_old;
	private EditText pass_new;
	private EditText pass_new_confirm;
	
	private Model model;
	/**
	 * Stays null until a SETTING_INFO reply succeeds, so until then getcode only shows a network
	 * error. An empty value means the account has no stored phone and the user must type one.
	 */
	private String mobileServer;
	/**
	 * Read from the "type" argument in onAttach. It picks the title, the SMS type sent (4 or 7)
	 * and the modify request used. Any value other than 1 or 2 leaves the title unset and makes
	 * both buttons send nothing after their checks pass.
	 */
	private int type = 1; // 1：登录密码；2：柜密码
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		model = new Model(activity);
		if (getArguments() != null) {
			type = getArguments().getInt("type", 1);
		}
		// Registered before the fetch so that the SETTING_INFO reply is delivered to
		// OnMessageResponse.
		model.addResponseListener(this);
		model.fetch(false, ProtocolConst.SETTING_INFO, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.setting_pass_modify, null);
		mobile = (EditText) contentView.findViewById(R.id.mobile);
		getcode = (Button) contentView.findViewById(R.id.getcode);
		code = (EditText) contentView.findViewById(R.id.code);
		pass_old = (EditText) contentView.findViewById(R.id.pass_old);
		pass_new = (EditText) contentView.findViewById(R.id.pass_new);
		pass_new_confirm = (EditText) contentView.findViewById(R.id.pass_new_confirm);
		
		if (type == 1) {
			((BaseFragmentActivity) getActivity()).setTopTitle("登录密码修改");
		} else if (type == 2) {
			((BaseFragmentActivity) getActivity()).setTopTitle("柜密码修改");
		}
		
		contentView.findViewById(R.id.submit).setOnClickListener(this);
		getcode.setOnClickListener(this);
		return contentView;
	}
	
	@Override
	public void onClick(View v) {
		String sms_code;
		String old_pass;
		String new_pass;
		String new_pass_confirm;
		String mobileStr;
		
		switch (v.getId()) {
		case R.id.submit: {
			sms_code = code.getText().toString();
			old_pass = pass_old.getText().toString();
			new_pass = pass_new.getText().toString();
			new_pass_confirm = pass_new_confirm.getText().toString();
			// Checks run in this order and only the first failure is shown. For example, an empty
			// code with mismatched passwords reports only the missing code. Check.checkPassword is
			// applied to the new password only.
			if (sms_code.length() == 0) {
				new AlertDialog(getActivity(), "请输入手机验证码").show();
			} else if (old_pass.length() == 0) {
				new AlertDialog(getActivity(), "请输入原密码").show();
			} else if (new_pass.length() == 0) {
				new AlertDialog(getActivity(), "请输入新密码").show();
			} else if (!Check.checkPassword(new_pass)) {
				new AlertDialog(getActivity(), "请输入6--20位字母、数字、下划线结合的新密码").show();
			} else if (new_pass_confirm.length() == 0) {
				new AlertDialog(getActivity(), "请输入确认新密码").show();
			} else if (!new_pass_confirm.equals(new_pass)) {
				new AlertDialog(getActivity(), "两次密码不一致").show();
			} else {
				if (type == 1) {
					requestLoginPassModify(sms_code, old_pass, new_pass);
				} else if (type == 2) {
					requestCupPassModify(sms_code, old_pass, new_pass);
				}
			}
			break;
		}
		case R.id.getcode:
			mobileStr = "";
			if (mobileServer == null) {
				new ToastView(getActivity(), "网络出错，请重试").show();
			} else {
				// The typed number is read and checked only when the server has no phone.
				// Otherwise mobileStr stays empty and the request carries an empty mobile
				// parameter.
				if (mobileServer.length() == 0) {
					mobileStr = mobile.getText().toString().trim();
					if (mobileStr.length() == 0) {
						new AlertDialog(getActivity(), "请输入手机号码").show();
						// This break leaves the whole switch, so no SMS request is sent.
						break;
					} else if (!Check.check_mobile(mobileStr)) {
						new AlertDialog(getActivity(), "请输入正确的手机").show();
						break;
					}
				}
				if (type == 1) {
					requestSMSCode(4, mobileStr);
				} else if (type == 2) {
					requestSMSCode(7, mobileStr);
				}
			}
			break;
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS state = model.parseSTATUS(jo);
		// A failed reply, whatever its URL, only shows the server's error_desc. The countdown and
		// the phone field are left as they were.
		if (state.succeed != 1) {
			new ToastView(getActivity(), state.error_desc).show();
		} else if (url.endsWith(ProtocolConst.SETTING_INFO)) {
			mobileServer = jo.optJSONObject("data").optString("mobile_phone");
			mobile.setText(mobileServer);
			mobile.setEnabled(mobileServer.length() == 0);
		} else if (url.endsWith(ProtocolConst.SMS_SEND)) {
			// Resetting to 60 and posting at once makes the first run show 59 immediately.
			codeTime = CODE_TIME;
			mHandler.post(getcodeTime);
		} else {
			SettingPassSetFragment.done(this, "修改密码成功");
		}
	}
	
	private void requestSMSCode(int type, String mobile) {
		HashMap<String, String> params_ = new HashMap<String, String>();
		params_.put("type", type + "");
		params_.put("mobile", mobile);
		model.fetch(true, ProtocolConst.SMS_SEND, params_);
	}
	
	private void requestLoginPassModify(String sms_code, String old_pass, String new_pass) {
		HashMap<String, String> params_ = new HashMap<String, String>();
		params_.put("sms_code", sms_code);
		params_.put("old_pass", old_pass);
		params_.put("new_pass", new_pass);
		model.fetch(true, ProtocolConst.LOGINPASS_MODIFY, params_);
	}
	
	private void requestCupPassModify(String sms_code, String old_pass, String new_pass) {
		HashMap<String, String> params_ = new HashMap<String, String>();
		params_.put("sms_code", sms_code);
		// Both passwords are sent as MD5 digests here, while requestLoginPassModify sends them as
		// typed.
		params_.put("old_pass", MD5.getMessageDigest(old_pass.getBytes()));
		params_.put("new_pass", MD5.getMessageDigest(new_pass.getBytes()));
		model.fetch(true, ProtocolConst.CUPPASS_MODIFY, params_);
	}
	
	private final int CODE_TIME = 60;
	private int codeTime = CODE_TIME;
	public Handler mHandler = new Handler();
	/**
	 * Each run lowers codeTime and reschedules itself one second later. Starting from 60 it shows
	 * 59 down to 0. On the run that reaches -1 it restores the button and stops, about 60 seconds
	 * after the SMS reply.
	 */
	private Runnable getcodeTime = new Runnable() {
		@Override
		public void run() {
			codeTime--;
			if (codeTime < 0) {
				getcode.setText("获取验证码");
				getcode.setEnabled(true);
				getcode.setBackgroundResource(R.drawable.sel_btn_b);
				mHandler.removeCallbacks(getcodeTime);
			} else {
				getcode.setText(codeTime + "秒后重新获取");
				getcode.setEnabled(false);
				getcode.setBackgroundResource(R.drawable.shape_btn_z);
				mHandler.postDelayed(getcodeTime, 1000);
			}
		};
	};
}
