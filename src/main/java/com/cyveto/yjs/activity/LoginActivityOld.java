/*
 * Login screen that checks the typed user name and password, starts a sign-in through LoginModel
 * and shows a progress dialog until the model answers in OnMessageResponse. The register button
 * opens RegisterActivity under request code 1. The four third-party buttons each open
 * ThirdpartyLoginActivity with a title and a service URL under request code 2. onActivityResult
 * closes this screen when those activities come back in the expected way. A successful sign-in
 * sets RESULT_OK with a "login" extra, posts an Event on EventBus, saves cookies and finishes with
 * the push-up animation, the same animation the back button and back key use.
 */
package com.cyveto.yjs.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.fragment.HomeFragment;
import com.cyveto.yjs.model.LoginModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.callback.MyCookieManager;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 * 
 */
public class LoginActivityOld extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private ImageView back;
	private TextView title;
	private TextView register;
	private View login;
	private EditText userName, password;
	private String name, psd;
	private LoginModel loginModel;
	/**
	 * Each provider URL is built once per instance from Config.serviceUrl() and asks for the
	 * mobile display type; it is passed as the "url" extra to ThirdpartyLoginActivity.
	 */
	private final String BaiduUrl = Config.serviceUrl() + "/connect/baidu/index.php?displaytype=mobile";
	private final String QQUrl = Config.serviceUrl() + "/connect/qq/index.php?displaytype=mobile";
	private final String TaobaoUrl = Config.serviceUrl() + "/connect/taobao/index.php?displaytype=mobile";
	private final String SinaUrl = Config.serviceUrl() + "/connect/weibo/index.php?displaytype=mobile";
	/**
	 * A new dialog is made on each login attempt and dismissed in OnMessageResponse.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_old);
		back = (ImageView) findViewById(R.id.top_view_back);
		title = (TextView) findViewById(R.id.top_view_text);
		login = findViewById(R.id.login_login);
		userName = (EditText) findViewById(R.id.login_name);
		password = (EditText) findViewById(R.id.login_password);
		register = (TextView) findViewById(R.id.login_register);
		title.setText(R.string.login_login);

		back.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		findViewById(R.id.thirdparty_baidulogin).setOnClickListener(this);
		findViewById(R.id.thirdparty_qqlogin).setOnClickListener(this);
		findViewById(R.id.thirdparty_sinalogin).setOnClickListener(this);
		findViewById(R.id.thirdparty_taobaologin).setOnClickListener(this);
		findViewById(R.id.getback_password).setOnClickListener(this);
	}

	/**
	 * The three message strings are looked up on every click, whichever view was pressed, because
	 * the login case needs them.
	 */
	public void onClick(View v) {
		Resources resource = getBaseContext().getResources();
		String usern = resource.getString(R.string.user_name_cannot_be_empty);
		String pass = resource.getString(R.string.password_cannot_be_empty);
		String hold = resource.getString(R.string.hold_on);
		Intent intent;
		switch (v.getId()) {
		case R.id.top_view_back:
			if (HomeFragment.class != null) {
				finish();
			}
			CloseKeyBoard();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;

		
		case R.id.getback_password:
			intent = new Intent(LoginActivityOld.this, GetBackPasswordActivity.class);
			startActivity(intent);
			break;

		case R.id.login_register:
			intent = new Intent(LoginActivityOld.this, RegisterActivity.class);
			startActivityForResult(intent, 1);
			break;

		// The name is checked before the password, so with both empty only the user-name toast
		// shows. The check is against "" exactly, so a name of " " passes.
		case R.id.login_login:
			name = userName.getText().toString();
			psd = password.getText().toString();
			if ("".equals(name)) {
				ToastView toast = new ToastView(this, usern);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if ("".equals(psd)) {
				ToastView toast = new ToastView(this, pass);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// A new model is made per attempt, and the listener is registered before login() so
			// its response reaches OnMessageResponse. The keyboard is hidden and the progress
			// dialog shown only after the request has started.
			loginModel = new LoginModel(this);
			loginModel.addResponseListener(this);
			loginModel.login(name, psd);
			CloseKeyBoard();
			pd = new ProgressDialog(LoginActivityOld.this);
			pd.setMessage(hold);
			pd.show();
			break;

		// All four providers share request code 2, so onActivityResult handles them alike.
		case R.id.thirdparty_qqlogin:
			intent = new Intent(LoginActivityOld.this, ThirdpartyLoginActivity.class);
			intent.putExtra("title", "QQ账号登录");
			intent.putExtra("url", QQUrl);
			startActivityForResult(intent, 2);
			break;

		case R.id.thirdparty_sinalogin:
			intent = new Intent(LoginActivityOld.this, ThirdpartyLoginActivity.class);
			intent.putExtra("title", "新浪微博账号登录");
			intent.putExtra("url", SinaUrl);
			startActivityForResult(intent, 2);
			break;

		case R.id.thirdparty_taobaologin:
			intent = new Intent(LoginActivityOld.this, ThirdpartyLoginActivity.class);
			intent.putExtra("title", "淘宝账号登录");
			intent.putExtra("url", TaobaoUrl);
			startActivityForResult(intent, 2);
			break;

		case R.id.thirdparty_baidulogin:
			intent = new Intent(LoginActivityOld.this, ThirdpartyLoginActivity.class);
			intent.putExtra("title", "百度账号登录");
			intent.putExtra("url", BaiduUrl);
			startActivityForResult(intent, 2);
			break;
		}
	}

	/**
	 * Any response dismisses the dialog. The screen only closes when the model reports succeed ==
	 * 1 and the URL ends with the sign-in protocol path.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (pd.isShowing()) {
			pd.dismiss();
		}
		if (loginModel.responseStatus.succeed == 1) {
			if (url.endsWith(ProtocolConst.SIGNIN)) {
				Intent intent = new Intent();
				intent.putExtra("login", true);
				setResult(RESULT_OK, intent);
				// The event carries what = 1, this class, and the "requestCode2" extra from the
				// intent that opened this screen (0 if absent).
				Event e = new Event();
				e.what = 1;
				e.fromClass = LoginActivityOld.class;
				e.data2 = getIntent().getIntExtra("requestCode2", 0);
				EventBus.getDefault().post(e);
				if (HomeFragment.class != null) {
					// Saves the session cookies through MyCookieManager before the screen closes.
					MyCookieManager.getInstance().saveToSP(LoginActivityOld.this);
				}
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the register screen, any non-null result data counts as success, whatever the
		// resultCode. The class object itself is posted on EventBus here, not an Event as after a
		// normal sign-in.
		if (requestCode == 1) {
			if (data != null) {
				Intent intent = new Intent();
				intent.putExtra("login", true);
				setResult(RESULT_OK, intent);
				EventBus.getDefault().post(LoginActivityOld.class);
				if (HomeFragment.class != null) {
					finish();
				}
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		} else if (requestCode == 2 && resultCode == 1) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the default back handling never runs; every other key
		// goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (HomeFragment.class != null) {
				finish();
			}
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears focus from the user-name field and hides the soft keyboard. It uses that field's
	 * window token, which belongs to the whole window, so the keyboard is hidden even when the
	 * password field had focus.
	 */
	public void CloseKeyBoard() {
		userName.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
	}
}
