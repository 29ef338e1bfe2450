/*
 * Walks a user through password recovery in three steps held in step: enter a user name, enter the
 * SMS code, then set a new password. submit validates the input for the current step and calls the
 * matching GetBackPasswordModel request. OnMessageResponse matches the reply URL, advances step
 * and calls resetView to swap the visible panel. userName and checkCode are kept from earlier
 * steps because the final password request sends them again. verifyTimer drives a one-second
 * countdown on the resend button, and leaving after step 1 asks for confirmation first.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.model.GetBackPasswordModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.util.Check;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;
import com.braneza.BeeFramework.view.ToastView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackPasswordActivity extends BaseActivity implements BusinessResponse,OnClickListener
{
	/**
	 * The %s is filled by String.format with mobile from the server reply, so the note names the
	 * phone the code went to.
	 */
	private final String CHECKCODE_NOTE = "验证码已发送至该用户名所绑定的%s手机中，请及时查看。如果没有收到短信，可以在1分钟后重新获取！";
	/**
	 * Runs from 1 to 3; resetView and submit switch on it, and only the server replies in
	 * OnMessageResponse move it forward.
	 */
	private int step= 1;
	private String userName;
	private String checkCode;
	
	/**
	 * Starts empty so the sent-code note still formats when no reply has carried a mobile number
	 * yet.
	 */
	private String mobile = "";
	
	private View one_view;
	private View two_view;
	private TextView input;
	private TextView verify;
	private TextView newpassword;
	private TextView confirmpassword;
	
	private GetBackPasswordModel getBackPasswordModel;
	
	private MyDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.getback_password);
		super.onCreate(savedInstanceState);
		one_view = findViewById(R.id.one_view);
		two_view = findViewById(R.id.two_view);
		input = (TextView)findViewById(R.id.input);
		verify = (TextView)findViewById(R.id.verify);
		newpassword = (TextView)findViewById(R.id.newpassword);
		confirmpassword = (TextView)findViewById(R.id.confirmpassword);
		
		getBackPasswordModel = new GetBackPasswordModel(this);
		verifyTimer = new Timer();
		
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		verify.setOnClickListener(this);
		
		getBackPasswordModel.addResponseListener(this);
		
		resetView();
		
	}
	
	private void exitConfirm() {
		mDialog = new MyDialog(this,"提示","还未找回密码成功，确定退出吗？");
		mDialog.show();
		mDialog.positive.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				mDialog.dismiss();
			}
		});
		mDialog.negative.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
	
	/**
	 * At step 1 the back key behaves normally; at later steps it opens the exit dialog and returns
	 * true, so the key is consumed and the activity stays until the user confirms.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean ret=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(step == 1) {
				ret = super.onKeyDown(keyCode, event);
			} else {
				exitConfirm();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Cancelling the shared timer stops every countdown task scheduled on it, so none keep
	 * updating views after the activity is gone.
	 */
	protected void onDestroy() {
		verifyTimer.cancel();
		super.onDestroy();
	}
	
	private Timer verifyTimer;
	private final int verifyTime = 60;
	/**
	 * Timer runs tasks on its own background thread, so each tick posts its view changes to the UI
	 * thread.
	 */
	private class VerfyTimerTask extends TimerTask
	{
		/**
		 * With delay 0 and period 1000 the ticks show 60, 59 … 0 while the button stays disabled;
		 * the 62nd tick finds -1, re-enables the button, restores its label and stops.
		 */
		private int TIME_COUNT = verifyTime;
		
		@Override
		public void run() {
			try {
				runOnUiThread(new Runnable() 
			    {  
		              @Override  
		              public void run() 
		              {
		            	  if(TIME_COUNT<0) {
		        			  verify.setEnabled(true);
		        			  verify.setText(R.string.setting_getverify);
		        			  // This resolves to the enclosing TimerTask's cancel, so only this
		        			  // countdown stops and the shared Timer can still take new schedules.
		        			  cancel();
		        		  } else {
		        			  verify.setText(TIME_COUNT+"秒后重发");
		        			  verify.setEnabled(false);
		        		  }
		        		  TIME_COUNT--;
		              }
		          });
			} catch(Exception e) {
				e.printStackTrace();
				cancel();
			}
		}
	}
	
	/**
	 * Steps 1 and 2 reuse the same input field with a cleared value and a different hint; entering
	 * step 2 starts the resend countdown at once because the code has just been sent.
	 */
	private void resetView() {
		switch(step) {
		case 1://username
			one_view.setVisibility(View.VISIBLE);
			two_view.setVisibility(View.GONE);
			verify.setVisibility(View.GONE);
			input.setText("");
			input.setHint("请输入用户名");
			setTopTitle("找回密码");
			break;
		case 2:
			one_view.setVisibility(View.VISIBLE);
			two_view.setVisibility(View.GONE);
			verify.setVisibility(View.VISIBLE);
			input.setText("");
			input.setHint("请输入验证码");
			setTopTitle("输入手机验证码");
			
			// Disabled before scheduling so the button can't be tapped before the first tick
			// updates it.
			verify.setEnabled(false);
			verifyTimer.schedule(new VerfyTimerTask(), 0, 1000);
			break;
		case 3:
			one_view.setVisibility(View.GONE);
			two_view.setVisibility(View.VISIBLE);
			setTopTitle("重设新密码");
			break;
		}
	}
	
	/**
	 * In step 3 the checks run in order: new password non-empty, Check.checkPassword, confirmation
	 * non-empty, then equality; the first failure shows a centered toast and returns without
	 * sending a request.
	 */
	private void submit() {
		switch(step) {
		case 1:
			userName = input.getText().toString().trim();
			if(userName.length()==0) {
				ToastView toast = new ToastView(GetBackPasswordActivity.this,"请输入用户名");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// The reply to this request is what moves the screen to step 2 in OnMessageResponse.
			getBackPasswordModel.checkUsername(userName);
			break;
		case 2:
			checkCode = input.getText().toString().trim();
			if(checkCode.length()==0) {
				ToastView toast = new ToastView(GetBackPasswordActivity.this,"请输入验证码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			getBackPasswordModel.checkCode(userName, checkCode);
			break;
		case 3:
			String newPwd = newpassword.getText().toString();
			String confirmPwd = confirmpassword.getText().toString();
			if(newPwd.length()==0) {
				ToastView toast = new ToastView(GetBackPasswordActivity.this,"请输入新密码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if(!Check.checkPassword(newPwd)) {
				ToastView toast = new ToastView(GetBackPasswordActivity.this,"请输入6--20位字母、数字、下划线结合的密码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if(confirmPwd.length()==0) {
				ToastView toast = new ToastView(GetBackPasswordActivity.this,"请再次确认密码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if(!newPwd.equals(confirmPwd)) {
				ToastView toast = new ToastView(GetBackPasswordActivity.this,"两次密码不一致");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Sends both passwords together with the userName and checkCode saved in steps 1 and
			// 2.
			getBackPasswordModel.modifyPassword(newPwd, confirmPwd, userName, checkCode);
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()) {
		case R.id.submit:
			submit();
			break;
		case R.id.top_view_back:
			if(step == 1) {
				finish();
			} else {
				exitConfirm();
			}
			break;
		case R.id.verify:
			// Restarts the countdown and asks for a new code for the stored userName; the reply
			// shows the same sent-code note as step 2.
			verifyTimer.schedule(new VerfyTimerTask(), 0, 1000);
			getBackPasswordModel.getCode(userName);
			break;
		}
	}

	/**
	 * Tells replies apart by the suffix of their URL, one suffix per request type in
	 * ProtocolConst.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		if(url.endsWith(ProtocolConst.GETBACK_CHECKUSERNAME)) {
			step = 2;
			resetView();
			// optJSONObject returns null when there is no data object; the resulting exception is
			// swallowed and mobile keeps its previous value.
			try { mobile = jo.optJSONObject("data").optString("mobile",""); } catch(Exception e) {}
			showMessageDialog(String.format(CHECKCODE_NOTE,mobile));
		} else if(url.endsWith(ProtocolConst.GETBACK_CHECKCODE)) {
			step = 3;
			resetView();
		} else if(url.endsWith(ProtocolConst.GETBACK_UPDATEPWD)) {
			// Overriding onDismiss closes the activity whichever way the success dialog is
			// dismissed.
			mDialog = new MyDialog(this,null,"修改密码成功") {
				public void onDismiss(){
					GetBackPasswordActivity.this.finish();
					super.onDismiss();
				}
			};
			mDialog.positive.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.negative.setVisibility(View.GONE);
			mDialog.show();
		} else if(url.endsWith(ProtocolConst.GETBACK_GETCODE)) {
			try { mobile = jo.optJSONObject("data").optString("mobile",""); } catch(Exception e) {}
			showMessageDialog(String.format(CHECKCODE_NOTE,mobile));
		}
	}
	
	/**
	 * Shows a single-button notice; the negative button is hidden, so the positive button just
	 * dismisses it.
	 */
	private void showMessageDialog(String note) {
		mDialog = new MyDialog(this,null,note);
		mDialog.positive.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.negative.setVisibility(View.GONE);
		mDialog.show();
	}
	
}
