/*
 * Pays an order from the account balance. The PAYORDER JSON in the "order" extra supplies the
 * amount shown and the order id. Submit sends that id and the typed password through
 * PayModel.balancePay, which is registered so its reply comes back to OnMessageResponse. There a
 * toast reports success or the server's error, and the screen closes either way. Back closes it
 * with the same animation.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.model.PayModel;
import com.cyveto.yjs.protocol.PAYORDER;
import com.cyveto.yjs.protocol.STATUS;
import com.cyveto.yjs.util.Util;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class BalancePayActivity extends BaseActivity implements BusinessResponse{

	private TextView passwordView;
	private TextView moneyView;
	private PAYORDER order;
	private PayModel payModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.balance_pay);
		super.onCreate(savedInstanceState);
		passwordView=(TextView)findViewById(R.id.password);
		moneyView=(TextView)findViewById(R.id.money);
		payModel=new PayModel(this);
		payModel.addResponseListener(this);
		
		try {
			String orderStr = getIntent().getStringExtra("order");
			// A bad or missing extra is only printed here, and order stays null.
			order = PAYORDER.fromJson(new JSONObject(orderStr));
		} catch (Exception e) {
			e.printStackTrace();
		}
		moneyView.setText(Util.formatePrice(order.order_amount));
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String password=passwordView.getText().toString();
				// Only an empty string is rejected, so a password of spaces is still sent.
				if(password.isEmpty()){
					ToastView toast = new ToastView(BalancePayActivity.this,
							R.string.password_cannot_be_empty);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					payModel.balancePay(order.order_info.order_id, password);
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed. Every other key goes to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
		 finish();
		 overridePendingTransition(R.anim.my_alpha_action, R.anim.my_scale_finish);
		 return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// The status is read straight from the reply's "status" object.
		STATUS s=STATUS.fromJson(jo.optJSONObject("status"));
		if(s.succeed==1){
			ToastView toast = new ToastView(this,"支付成功");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Result code 1 is set only on success, so the caller can tell a paid order from a
			// failed or cancelled one.
			setResult(1);
		}else{
			ToastView toast = new ToastView(this,s.error_desc);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		// The screen closes after every reply, so on failure the user must reopen it to try again.
		finish();
		overridePendingTransition(R.anim.my_alpha_action, R.anim.my_scale_finish);
	}
	
}
