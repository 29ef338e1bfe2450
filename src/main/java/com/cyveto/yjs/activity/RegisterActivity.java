/*
 * Runs registration as a chain of requests on one Model, with each step started from the reply to
 * the step before. SMS_SEND stands alone. Submit then runs LOGIN with the SMS code,
 * SETTING_MODIFYPASSWORD with the typed password, and SIGNIN through LoginModel. onClick checks
 * the fields that the pressed button needs, and OnMessageResponse tells the steps apart by how the
 * reply's URL ends. The mobile and password fields are read again at each step, so edits made
 * while a request is pending change what the later steps send.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyveto.yjs.R;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.model.LoginModel;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Check;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers by mobile number, SMS code and password: the code opens the account (LOGIN), the
 * password is set on it, and signing in with it logs the user in. Only then does the screen return
 * a result (RESULT_OK, "login" = true); LoginModel has then saved the session.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private EditText mobile, code, password, confirm;
	private Model model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register_activity);
		super.onCreate(savedInstanceState);
		setTopTitle("注册");
		mobile = (EditText) findViewById(R.id.register_mobile);
		code = (EditText) findViewById(R.id.register_code);
		password = (EditText) findViewById(R.id.register_password);
		confirm = (EditText) findViewById(R.id.register_confirm);
		findViewById(R.id.register_getcode).setOnClickListener(this);
		findViewById(R.id.register_submit).setOnClickListener(this);
		model = new Model(this);
		model.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		String m = mobile.getText().toString().trim();
		String c = code.getText().toString().trim();
		String p = password.getText().toString();
		// The mobile number is checked for both buttons. The other fields are checked only for
		// submit, in the order written, and the first rule that fails gives the single message
		// shown.
		String error = m.length() == 0 ? "请输入手机号码" : !Check.check_mobile(m) ? "请输入正确的手机号码" : null;
		if (error == null && v.getId() == R.id.register_submit) {
			error = c.length() == 0 ? "请输入验证码" : p.length() == 0 ? "请输入密码"
					: !Check.checkPassword(p) ? "请输入6--20位字母、数字、下划线结合的密码"
					: !p.equals(confirm.getText().toString()) ? "两次密码不一致" : null;
		}
		if (error != null) {
			new AlertDialog(this, error).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", m);
		if (v.getId() == R.id.register_getcode) {
			model.fetch(true, ProtocolConst.SMS_SEND, params, false);
		} else {
			params.put("mobile_code", c);
			model.fetch(true, ProtocolConst.LOGIN, params, false);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS st = model.parseSTATUS(jo);
		// When parseSTATUS yields no status, the reply is dropped and the chain stops with no
		// message.
		if (st == null) {
			return;
		}
		if (st.succeed != 1) {
			new AlertDialog(this, Util.isNullOrEmptyString(st.error_desc) ? "操作失败！" : st.error_desc).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		if (url.endsWith(ProtocolConst.SMS_SEND)) {
			new AlertDialog(this, "发送成功").show();
		} else if (url.endsWith(ProtocolConst.LOGIN)) {
			// The LOGIN reply's data.session goes to SESSION.fromJson before the password request
			// is built. That request carries only new_password.
			SESSION.fromJson(jo.optJSONObject("data").optJSONObject("session"));
			params.put("new_password", password.getText().toString());
			model.fetch(true, ProtocolConst.SETTING_MODIFYPASSWORD, params, false);
		} else if (url.endsWith(ProtocolConst.SETTING_MODIFYPASSWORD)) {
			LoginModel loginModel = new LoginModel(this);
			// This screen also listens to the LoginModel, so its SIGNIN reply comes back here and
			// ends the chain.
			loginModel.addResponseListener(this);
			loginModel.login(mobile.getText().toString().trim(), password.getText().toString());
		} else if (url.endsWith(ProtocolConst.SIGNIN)) {
			setResult(RESULT_OK, new Intent().putExtra("login", true));
			finish();
		}
	}
}
