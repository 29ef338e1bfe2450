/*
 * One screen serves five account edits, chosen by the int "type" extra. init shows and labels the
 * shared input_1 to input_3 fields for the mode, submit validates them and calls SettingModel, and
 * OnMessageResponse acts on the reply according to the URL suffix. Modify-mobile and modify-email
 * run their own checks and then call submit again with the bind-mobile or set-email type. A
 * successful bind or email change posts RefreshUserInfo for SettingActivity and closes. A password
 * change clears the stored uid and sid, opens LoginActivity and posts Destroy. The verify button
 * sends an SMS and starts a countdown on verifyTimer, which onDestroy cancels.
 */
package com.cyveto.yjs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.model.SettingModel;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.protocol.USER_SETTING;
import com.cyveto.yjs.util.Check;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingChildActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    /**
     * These values must match what SettingActivity puts in the type extra; a missing extra gives
     * 0, which no case handles, so no input fields are shown.
     */
    public static final int TYPE_BINDMOBILE = 1;
    public static final int TYPE_MODIFYMOBILE = 2;
    public static final int TYPE_MODIFYPASSWORD = 4;
    public static final int TYPE_MODIFYEMAIL = 5;
    public static final int TYPE_SETEMAIL = 6;
    public static final String IntExtra_TYPE = "type";
    public static final String StringExtra_USERINFO = "";
    private View top_view_back;
    private TextView top_view_text;
    private View mobile_view;
    private EditText mobile;
    private TextView mobile_tv, verify;
    private EditText input_1,input_2, input_3;
    private TextView lab_1;
    private TextView submit;
    private SettingModel settingModel;
    private int type;
    private USER_SETTING userSettingInfo;
    /**
     * Countdown start in seconds. With one tick per second the label runs from 60 down to 0, and
     * the button is re-enabled on the 62nd tick, when the count reaches -1.
     */
    private final int verifyTime = 60;
    /**
     * A single Timer for the activity's lifetime; cancelling it in onDestroy stops any countdown
     * still running.
     */
    private Timer verifyTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	setContentView(R.layout.setting_child_activity);
	super.onCreate(savedInstanceState);
	top_view_back = findViewById(R.id.top_view_back);
	top_view_text = (TextView) findViewById(R.id.top_view_text);
	mobile_view = findViewById(R.id.mobile_view);
	mobile = (EditText) findViewById(R.id.mobile);
	mobile_tv = (TextView) findViewById(R.id.mobile_tv);
	verify = (TextView) findViewById(R.id.verify);
	lab_1 = (TextView) findViewById(R.id.lab_1);
	input_1 = (EditText) findViewById(R.id.input_1);
	input_2 = (EditText) findViewById(R.id.input_2);
	input_3 = (EditText) findViewById(R.id.input_3);
	submit = (TextView) findViewById(R.id.submit);
	
	type = getIntent().getIntExtra(IntExtra_TYPE, 0);
	try
	{
	    // Any failure to read or parse the extra leaves userSettingInfo null, and init then
	    // returns without setting up any mode.
	    userSettingInfo = USER_SETTING.fromJson(new JSONObject(getIntent().getStringExtra(StringExtra_USERINFO)));
	} catch (Exception e)
	{
	    e.printStackTrace();
	}
	settingModel = new SettingModel(this);
	
	top_view_back.setOnClickListener(this);
	verify.setOnClickListener(this);
	submit.setOnClickListener(this);
	
	settingModel.addResponseListener(this);
	
	init();
    }
    
    @Override
    protected void onDestroy()
    {
	verifyTimer.cancel();
	super.onDestroy();
    }
    
    @Override
    protected void init()
    {
	if(userSettingInfo==null)return;
	switch(type)
	{
	    case TYPE_BINDMOBILE:
	    {
		top_view_text.setText(R.string.setting_bindmobile);
		
		input_2.setVisibility(View.VISIBLE);
		input_2.setHint(R.string.setting_mobilenumber);
		input_2.setInputType(InputType.TYPE_CLASS_NUMBER);
		input_3.setVisibility(View.VISIBLE);
		input_3.setHint(R.string.setting_verify);
		verify.setVisibility(View.VISIBLE);
		
	    }break;
	    case TYPE_MODIFYMOBILE:
	    {
		top_view_text.setText(R.string.setting_modifymobile);
		
		// Shows the current number through Util.formateMobile and hides the editable mobile field;
		// input_1 asks for the login password, and input_2 takes the new number.
		mobile_view.setVisibility(View.VISIBLE);
		mobile_tv.setVisibility(View.VISIBLE);
		mobile_tv.setText(getString(R.string.orderdetail_mobile)+Util.formateMobile(userSettingInfo.mobile_phone));
		mobile.setVisibility(View.GONE);
		input_1.setVisibility(View.VISIBLE);
		input_1.setHint("登录密码");
		input_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input_2.setVisibility(View.VISIBLE);
		input_2.setHint(R.string.setting_newmobilenumber);
		input_2.setInputType(InputType.TYPE_CLASS_NUMBER);
		input_3.setVisibility(View.VISIBLE);
		input_3.setHint(R.string.setting_verify);
		verify.setVisibility(View.VISIBLE);
		
	    }break;
	    case TYPE_MODIFYPASSWORD:
	    {
		top_view_text.setText(R.string.setting_modifypassword);
		input_1.setVisibility(View.VISIBLE);
		input_1.setHint(R.string.setting_oldpassword);
		input_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		input_2.setVisibility(View.VISIBLE);
		input_2.setHint(R.string.setting_newpassword);
		input_2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		input_3.setVisibility(View.VISIBLE);
		input_3.setHint(R.string.setting_confirmpassword);
		input_3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    }break;
	    case TYPE_MODIFYEMAIL:
	    {
		top_view_text.setText(R.string.setting_modifyemail);
		
		lab_1.setVisibility(View.VISIBLE);
		lab_1.setText(getString(R.string.setting_email)+": "+userSettingInfo.email);
		
		input_1.setVisibility(View.VISIBLE);
		input_1.setHint(R.string.setting_newemail);
		input_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	    }break;
	    case TYPE_SETEMAIL:
	    {
		top_view_text.setText(R.string.setting_setemail);
		
		input_1.setVisibility(View.VISIBLE);
		input_1.setHint(R.string.setting_email);
		input_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	    }break;
	    default:
	    {
		
	    }
	}
    }
    
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.top_view_back: 
	{
	    finish();
	}
	    break;
	case R.id.submit:
	{
	    submit(type);
	}break;
	case R.id.verify:
	{
	    // The number is taken from input_2, which is the field that both mobile modes use for the
	    // new number.
	    String verify_mobile = input_2.getText().toString();
	    String please_input = getString(R.string.please_input);
	    if (verify_mobile.isEmpty())// 手机号码没填写
	    {
		ToastView toast = new ToastView(this, please_input + getString(R.string.setting_mobilenumber));
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	    }
	    else if (!Check.check_mobile(verify_mobile))
	    {
		ToastView toast = new ToastView(this, R.string.warn_no_mobile);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	    }
	    else
	    {
		settingModel.sendSms(verify_mobile);
		// A delay of 0 updates the label at once, then once every 1000 ms.
		verifyTimer.schedule(new VerfyTimerTask(), 0, 1000);
	    }
	}
	break;
	default:
	    break;
	}
    }
    
    protected void submit(int type)
    {
	String please_input = getString(R.string.please_input);
	switch(type)
	{
	    case TYPE_BINDMOBILE:
	    {
		// The password is read from input_1, which modify-mobile fills in before it delegates
		// here.
		String password = input_1.getText().toString();
		String new_mobile = input_2.getText().toString();
		String code = input_3.getText().toString();
		// Checks run in this order: number present, number format, code present. Only the first
		// failure is shown.
		if (new_mobile.isEmpty())
		{
		    ToastView toast = new ToastView(this, please_input + getString(R.string.setting_mobilenumber));
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else if (!Check.check_mobile(new_mobile))
		{
		    ToastView toast = new ToastView(this, R.string.warn_no_mobile);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else if (code.isEmpty())
		{
		    ToastView toast = new ToastView(this, please_input + getString(R.string.setting_verify));
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else
		{// 一切正常
		    settingModel.bindMobile(password,new_mobile,code);
		}
	    }break;
	   case TYPE_MODIFYMOBILE:
	    {
		String password = input_1.getText().toString();
		if (password.isEmpty())
		{
		    ToastView toast = new ToastView(this, please_input + "登录密码");
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else
		{// 一切正常
		    // Once the password is present, the bind path reads the same three fields and makes
		    // the request.
		    submit(TYPE_BINDMOBILE);
		}
	    }break;
	    case TYPE_MODIFYPASSWORD: 
	    {
		String oldPW = input_1.getText().toString();
		String newPW = input_2.getText().toString();
		String newPWC = input_3.getText().toString();
		if (oldPW.isEmpty())
		{
		    ToastView toast = new ToastView(this, please_input + getString(R.string.setting_oldpassword));
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else if (newPW.isEmpty())
		{
		    ToastView toast = new ToastView(this, please_input + getString(R.string.setting_newpassword));
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else if (newPW.length() < 6)
		{
		    ToastView toast = new ToastView(this, R.string.password_too_short);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else if (newPW.length() > 20)
		{
		    ToastView toast = new ToastView(this, R.string.password_too_long);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else if (!Check.checkPassword(newPW))
		{
		    ToastView toast = new ToastView(this, R.string.password_check_error);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else if (newPWC.isEmpty())
		{
		    ToastView toast = new ToastView(this, please_input + getString(R.string.setting_confirmpassword));
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else if (!newPW.equals(newPWC))
		{
		    ToastView toast = new ToastView(this, R.string.two_pwd_not_same);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else
		{// 一切正常
		    settingModel.modifyPassword(oldPW, newPW);
		}
	    }
	    break;
	    case TYPE_MODIFYEMAIL:
	    {
		// Setting and modifying an email both read input_1, so they share one validation and
		// request.
		submit(TYPE_SETEMAIL);
	    }break;
	    case TYPE_SETEMAIL:
	    {
		String email = input_1.getText().toString();
		if (email.isEmpty())
		{
		    ToastView toast = new ToastView(this, please_input + getString(R.string.setting_email));
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else if (!Check.check_email(email))
		{
		    ToastView toast = new ToastView(this, R.string.warn_no_email);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else
		{// 一切正常
		    settingModel.setEmail(email);
		}
	    }break;
	    default:
	    {
		
	    }
	}
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
	    throws JSONException {
	// The reply is routed by the suffix of the request URL, not by a sequence number.
	if (url.endsWith(ProtocolConst.SETTING_BINDMOBILE))
	{// 更换手机号之绑定手机
		ToastView toast = new ToastView(this, R.string.successful_operation);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		EventBus.getDefault().post(new SettingActivity.RefreshUserInfo());
		finish();
	}
	else if (url.endsWith(ProtocolConst.SETTING_CHECKCODE))
	{// 验证码校验的返回不做处理
		
	}
	else if (url.endsWith(ProtocolConst.SETTING_SETMAIL))
	{
		ToastView toast = new ToastView(this, R.string.successful_operation);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		EventBus.getDefault().post(new SettingActivity.RefreshUserInfo());
		finish();
	}
	else if (url.endsWith(ProtocolConst.SETTING_MODIFYPASSWORD))
	{// 更换密码
		String message = getString(R.string.update_pwd_success) + "，" + getString(R.string.login_again);
		ToastView toast = new ToastView(this, message);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// 重新登录
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// The stored uid and sid are blanked and then read back into SESSION, so memory and
		// storage agree that the user is logged out.
		SharedPreferences shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("uid", "");
		editor.putString("sid", "");
		editor.commit();
		SESSION.getInstance().uid = shared.getString("uid", "");
		SESSION.getInstance().sid = shared.getString("sid", "");
		
		// Also closes SettingActivity, so the settings screen does not remain behind the login
		// screen.
		EventBus.getDefault().post(new SettingActivity.Destroy());
		finish();
	}
    }
    
    private class VerfyTimerTask extends TimerTask {
	/**
	 * Each new task starts its own count from verifyTime.
	 */
	private int TIME_COUNT = verifyTime;
	@Override
	public void run()
	{
	    try
	    {
	        // TimerTask runs on the timer's thread, so changes to the button are posted to the UI
	        // thread.
	        runOnUiThread(new Runnable()
                {
		    
		    @Override
		    public void run()
		    {
			if (TIME_COUNT < 0)
			{// 按钮显示内容修改
			    verify.setEnabled(true);
			    verify.setText(R.string.setting_getverify);
			    VerfyTimerTask.this.cancel();
			}

			else
			{
			    verify.setText(TIME_COUNT + "秒后重发");
			    verify.setEnabled(false);
			}
			TIME_COUNT--;
		    }
                });
	    } catch (Exception e)
	    {
		e.printStackTrace();
		this.cancel();
	    }
	}
    }
}
