/*
 * Sets the 柜密码 for the first time, guarded by an SMS code sent to the account's phone. Attaching
 * triggers a SETTING_INFO fetch, and its reply fills mobileServer and the phone field. getcode
 * then requests an SMS of type 6 and starts a one-second countdown on mHandler. Submit checks the
 * two password fields before sending an MD5 digest through CUPPASS_SET. Every reply passes through
 * OnMessageResponse, routed by URL suffix, and success calls done, which SettingPassModifyFragment
 * reuses for its own result.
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
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Check;
import com.cyveto.yjs.util.MD5;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPassSetFragment extends Fragment implements View.OnClickListener, BusinessResponse {
	
	private View contentView;
	private EditText mobile;
	private Button getcode;
	private EditText code;
	private EditText password;
	private EditText password_confirm;
	
	private Model model;
	/**
	 * Null until SETTING_INFO succeeds. It is empty when the account has no phone on record, and
	 * in that case the phone field stays editable.
	 */
	private String mobileServer;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		model = new Model(activity);
		model.addResponseListener(this);
		// Sent on attach, and the reply is routed back through the listener registered on the line
		// before.
		model.fetch(false, ProtocolConst.SETTING_INFO, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.setting_pass_set, null);
		mobile = (EditText) contentView.findViewById(R.id.mobile);
		getcode = (Button) contentView.findViewById(R.id.getcode);
		code = (EditText) contentView.findViewById(R.id.code);
		password = (EditText) contentView.findViewById(R.id.password);
		password_confirm = (EditText) contentView.findViewById(R.id.password_confirm);
		
		((BaseFragmentActivity) getActivity()).setTopTitle("柜密码设置");
		
		contentView.findViewById(R.id.submit).setOnClickListener(this);
		getcode.setOnClickListener(this);
		return contentView;
	}
	
	@Override
	public void onClick(View v) {
		String sms_code;
		String pass;
		String pass_confirm;
		String mobileStr;
		
		switch (v.getId()) {
		case R.id.submit: {
			sms_code = code.getText().toString();
			pass = password.getText().toString();
			pass_confirm = password_confirm.getText().toString();
			// Checking stops at the first rule that fails, in this order: missing code, missing or
			// malformed password, missing confirmation, then mismatch.
			if (sms_code.length() == 0) {
				new AlertDialog(getActivity(), "请输入手机验证码").show();
			} else if (pass.length() == 0) {
				new AlertDialog(getActivity(), "请输入柜密码").show();
			} else if (!Check.checkPassword(pass)) {
				new AlertDialog(getActivity(), "请输入6--20位字母、数字、下划线结合的新密码").show();
			} else if (pass_confirm.length() == 0) {
				new AlertDialog(getActivity(), "请输入确认柜密码").show();
			} else if (!pass_confirm.equals(pass)) {
				new AlertDialog(getActivity(), "两次密码不一致").show();
			} else {
				requestCupPassSet(sms_code, pass);
			}
			break;
		}
		case R.id.getcode: {
			mobileStr = "";
			if (mobileServer == null) {
				new ToastView(getActivity(), "网络出错，请重试").show();
			} else {
				// With a stored phone the field is locked and mobileStr is sent empty. Without
				// one, the typed number must pass Check.check_mobile.
				if (mobileServer.length() == 0) {
					mobileStr = mobile.getText().toString().trim();
					if (mobileStr.length() == 0) {
						new AlertDialog(getActivity(), "请输入手机号码").show();
						// Leaves the switch without asking for a code.
						break;
					} else if (!Check.check_mobile(mobileStr)) {
						new AlertDialog(getActivity(), "请输入正确的手机").show();
						break;
					}
				}
				requestSMSCode(6, mobileStr);
			}
			break;
		}
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS state = model.parseSTATUS(jo);
		// A failure on any URL only shows error_desc, so mobileServer can stay null and getcode
		// keeps showing the network error.
		if (state.succeed != 1) {
			new ToastView(getActivity(), state.error_desc).show();
		} else if (url.endsWith(ProtocolConst.SETTING_INFO)) {
			mobileServer = jo.optJSONObject("data").optString("mobile_phone");
			mobile.setText(mobileServer);
			mobile.setEnabled(mobileServer.length() == 0);
		} else if (url.endsWith(ProtocolConst.SMS_SEND)) {
			// Restarting from 60 makes the immediate first run show 59.
			codeTime = CODE_TIME;
			mHandler.post(getcodeTime);
		} else {
			// The only other fetch this fragment makes is CUPPASS_SET, so reaching here means the
			// set succeeded.
			done(this, "设置密码成功");
		}
	}

	/** Says the password is saved and goes back to 密码管理, which reloads what is set. */
	static void done(Fragment fragment, String text) {
		// Takes the fragment as a parameter so SettingPassModifyFragment can share it. The toast
		// and popBackStack need that fragment to still be attached.
		new ToastView(fragment.getActivity(), text).show();
		Event event = new Event();
		event.targetClass = ProfilePasswordFragment.class;
		event.what = 101;
		EventBus.getDefault().post(event);
		fragment.getFragmentManager().popBackStack();
	}
	
	private void requestSMSCode(int type, String mobile) {
		HashMap<String, String> params_ = new HashMap<String, String>();
		params_.put("type", type + "");
		params_.put("mobile", mobile);
		model.fetch(true, ProtocolConst.SMS_SEND, params_);
	}
	
	private void requestCupPassSet(String sms_code, String password) {
		HashMap<String, String> params_ = new HashMap<String, String>();
		params_.put("sms_code", sms_code);
		// Only the digest leaves the device. The confirmation field is used only for the equality
		// check.
		params_.put("password", MD5.getMessageDigest(password.getBytes()));
		model.fetch(true, ProtocolConst.CUPPASS_SET, params_);
	}
	
	private final int CODE_TIME = 60;
	private int codeTime = CODE_TIME;
	public Handler mHandler = new Handler();
	/**
	 * Counts down one step per second: from 60 the button reads 59 through 0, stays disabled, and
	 * is re-enabled when codeTime drops below zero.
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
