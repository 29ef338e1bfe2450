/*
 * Lets the user pick a payment method and returns it to the caller as JSON. The "payment" extra
 * carries payment_list, your_surplus and passwd_wallet_set. onCreate turns that list into PAYMENT
 * rows, dropping wxpay when WeChat is not installed. The click listener checks the chosen row
 * before calling setResult(RESULT_OK) and finish. A balance row is refused when no wallet password
 * is set or when total_price exceeds the surplus.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.PaymentAdapter;
import com.cyveto.yjs.protocol.PAYMENT;
import com.cyveto.yjs.util.Util;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {

	private TextView title;
	private ImageView back;
	private ListView listView;
	private PaymentAdapter paymentAdapter;
	/**
	 * Read from the total_price extra, defaulting to 0.
	 */
	private float total_price;
	/**
	 * Kept as the raw string; it is parsed only in the balance check and is also handed to the
	 * adapter.
	 */
	private String your_surplus;
	/**
	 * True only when passwd_wallet_set is 1.
	 */
	private boolean passwd_wallet_set;

	/**
	 * Rows shown by the adapter, indexed by click position.
	 */
	private ArrayList<PAYMENT> list = new ArrayList<PAYMENT>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);

		Intent intent = getIntent();
		String paymentJson = intent.getStringExtra("payment");
		total_price = intent.getFloatExtra("total_price", 0L);

		// Without the extra, or with an empty payment_list, the list stays empty. A JSON error is
		// printed and keeps any rows added before it.
		if (paymentJson != null) {
			try {
				JSONObject jo = new JSONObject(paymentJson);

				JSONArray paymentArray = jo.optJSONArray("payment_list");

				your_surplus = jo.optString("your_surplus");
				passwd_wallet_set = jo.optInt("passwd_wallet_set") == 1 ? true
						: false;

				if (paymentArray != null && paymentArray.length() > 0) {
					list.clear();
					// WeChat presence is checked once for the whole array.
					boolean isWXAppInstalled = WXAPIFactory.createWXAPI(this,
							"YOUR_WX_APP_ID").isWXAppInstalled();
					for (int i = 0; i < paymentArray.length(); i++) {
						JSONObject paymentJsonObject = paymentArray
								.getJSONObject(i);
						PAYMENT payment_Item = PAYMENT
								.fromJson(paymentJsonObject);
						if ("wxpay".equals(payment_Item.pay_code)) {
							if (isWXAppInstalled) {
								list.add(payment_Item);
							}
						} else {
							list.add(payment_Item);
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		title = (TextView) findViewById(R.id.top_view_text);
		String pay = getBaseContext().getResources().getString(
				R.string.balance_pay);
		title.setText(pay);

		back = (ImageView) findViewById(R.id.top_view_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.payment_list);

		paymentAdapter = new PaymentAdapter(this, list);
		paymentAdapter.your_surplus = your_surplus;
		listView.setAdapter(paymentAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				PAYMENT payment = list.get(position);
				// 禁止选择余额
				if ("balance"
						.equalsIgnoreCase(list.get(position).pay_code)) {
					if (!passwd_wallet_set) {
						ToastView toast1 = new ToastView(PaymentActivity.this,
								R.string.payment_notsetpassword);
						toast1.setGravity(Gravity.CENTER, 0, 0);
						toast1.show();
						return;
					} else {
						// The comparison is strict, so a price equal to the surplus is allowed.
						// For example, 20.0 against "20.00" passes. A missing surplus counts as 0.
						if (total_price > (float) Util.string2Double(your_surplus, 0)) {
							ToastView toast1 = new ToastView(
									PaymentActivity.this,
									R.string.payment_lackmoney); // 余额不足！
							toast1.setGravity(Gravity.CENTER, 0, 0);
							toast1.show();
							return;
						}
					}


				}
				// 禁止选微信
				else if ("wxpay"
						.equalsIgnoreCase(list.get(position).pay_code)) {
					// Checked again at click time instead of reusing the result from onCreate.
					boolean isWXAppInstalled = WXAPIFactory.createWXAPI(
							PaymentActivity.this, "YOUR_WX_APP_ID")
							.isWXAppInstalled();
					if (!isWXAppInstalled) {
						ToastView toast = new ToastView(PaymentActivity.this,
								"您的设备上还没有安装微信,无法使用微信支付功能");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}
				// The chosen PAYMENT goes back under the "payment" extra; if toJson throws,
				// RESULT_OK is still sent, without that extra.
				try {
					intent.putExtra("payment", payment.toJson().toString());
				} catch (JSONException e) {
				}

				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

}
