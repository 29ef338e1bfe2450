/*
 * Logs in with a mobile number and an SMS code through the shared Model, which reports back to
 * OnMessageResponse. The code button checks the number and asks for an SMS; once it is sent, a
 * timer task counts down on the UI thread and keeps the button disabled. A successful login saves
 * the session ids to the "userInfo" preferences and the cookies, sets loginResultEvent's what to 1
 * and finishes. finish always posts loginResultEvent on the EventBus, so screens waiting for a
 * login learn the outcome, with what still 0 when the user leaves without logging in.
 */
package com.cyveto.yjs.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Check;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.callback.MyCookieManager;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private EditText login_un, login_pw;
	private TextView code;
	private Model model;
	private Timer verifyTimer;
	/**
	 * Posted from finish; what 0 means no login and 1 a successful one.
	 */
	private Event loginResultEvent = new Event();

	/**
	 * Countdown length in seconds; the timer ticks once a second.
	 */
	private final int verifyTime = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login);
		super.onCreate(savedInstanceState);
		login_un = (EditText) findViewById(R.id.login_un);
		login_pw = (EditText) findViewById(R.id.login_pw);
		code = (TextView) findViewById(R.id.code);

		model = new Model(this);
		verifyTimer = new Timer();
		loginResultEvent.what = 0;

		setTopTitle(getString(R.string.login_login));

		code.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		model.addResponseListener(this);
	}

	@Override
	protected void onDestroy() {
		// Stops any countdown still scheduled, so it no longer touches the view after the screen
		// is gone.
		verifyTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		String mobile;
		HashMap<String, String> params;
		switch (v.getId()) {
		case R.id.submit:
			Utility.closeKeyBoard(getCurrentFocus());
			
			String mobile_code;
			mobile = login_un.getText().toString().trim();
			mobile_code = login_pw.getText().toString().trim();
			// Checks run in order: empty number, malformed number, empty code. The first failure
			// shows an alert and sends nothing.
			if (mobile.length() == 0) {
				new AlertDialog(this, "请输入手机号码").show();
				return;
			} else if (!Check.check_mobile(mobile)) {
				new AlertDialog(this, "请输入正确的手机号码").show();
				return;
			} else if (mobile_code.length() == 0) {
				new AlertDialog(this, "请输入验证码").show();
				return;
			}
			
			params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("mobile_code", mobile_code);
			
			model.fetch(true, ProtocolConst.LOGIN, params, false);
			break;
			
		case R.id.code:
			mobile = login_un.getText().toString().trim();
			if (mobile.length() == 0) {
				new AlertDialog(this, "请输入手机号码").show();
				return;
			} else if (!Check.check_mobile(mobile)) {
				new AlertDialog(this, "请输入正确的手机号码").show();
				return;
			}
			
			params = new HashMap<String, String>();
			params.put("mobile", mobile);
			
			model.fetch(true, ProtocolConst.SMS_SEND, params, false);
			break;
		}
	}

	/**
	 * Trace with verifyTime 60: the first tick shows 60 and disables the button, later ticks show
	 * 59 down to 0, and the 62nd tick sees -1, re-enables the button, restores its label and
	 * cancels the task.
	 */
	private class VerfyTimerTask extends TimerTask {
		private int TIME_COUNT = verifyTime;

		@Override
		public void run() {
			try {
			    runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (TIME_COUNT < 0) {
							// 已经超过时间
							code.setEnabled(true);
							code.setText(R.string.setting_getverify);
							cancel();
						} else {
							code.setText(TIME_COUNT + "秒后重发");
							code.setEnabled(false);
						}
						TIME_COUNT--;
					}
			    });
			} catch (Exception e) {
				// Any exception while posting a tick cancels the task and ends the countdown.
				e.printStackTrace();
				cancel();
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS mystatus = model.parseSTATUS(jo);
		// A reply with no parsable status is dropped without a message.
		if (mystatus == null) {
			return;
		}

		// error_code -100 is handled like success and goes on to the URL checks; any other failure
		// shows error_desc, or a fallback text when it is empty.
		if (mystatus.succeed != 1 && mystatus.error_code != -100) {
			String msg = mystatus.error_desc;
			if (Util.isNullOrEmptyString(msg))
				msg = "操作失败！";
			new AlertDialog(this, msg).show();
		} else {
			if (url.endsWith(ProtocolConst.SMS_SEND)) {
				// Each successful send schedules a new countdown task on the shared timer, with
				// the first tick at once and then one every 1000 ms.
				verifyTimer.schedule(new VerfyTimerTask(), 0, 1000);
				new AlertDialog(this, "发送成功").show();
			} else if (url.endsWith(ProtocolConst.LOGIN)) {
				SESSION session = SESSION.fromJson(jo.optJSONObject("data").optJSONObject("session"));

				// 保存uid
				SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
				editor.putString("uid", session.uid);
				editor.putString("sid", session.sid);
				editor.putString("euid", session.euid);
				editor.commit();

				loginResultEvent.what = 1;
				
				MyCookieManager.getInstance().saveToSP(this);

				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		}
	}

	/**
	 * Runs on every exit path, including after a successful login, so each call to finish posts
	 * the event once.
	 */
	@Override
	public void finish() {
		Utility.closeKeyBoard(getCurrentFocus());

		loginResultEvent.fromClass = LoginActivity.class;
		// Copies the caller's requestCode2 extra into data2, or 0 when the extra is absent.
		loginResultEvent.data2 = getIntent().getIntExtra("requestCode2", 0);

		EventBus.getDefault().post(loginResultEvent);
		super.finish();
	}
}
