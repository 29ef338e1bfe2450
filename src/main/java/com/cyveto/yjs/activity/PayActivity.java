/*
 * Cashier screen for an order that is already placed: it reads the order from the "order" intent
 * extra, asks PayModel for the order's payment options, and lets the user pick one and pay.
 * PayModel's reply arrives in OnMessageResponse, which fills in the order numbers, the amount and
 * the payment list that PayAdapter shows and that onItemClick and pay read from. pay routes each
 * pay_code to its own activity or to a cash-on-delivery request, and onActivityResult turns the
 * returned result code into a success or failure dialog. When the extra cannot be parsed into an
 * order, the order field stays null, and then neither the fetch nor any payment starts.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.PayAdapter;
import com.cyveto.yjs.dialog.AlertDialog;
import com.cyveto.yjs.model.PayModel;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.PAYMENT;
import com.cyveto.yjs.protocol.PAYORDER;
import com.cyveto.yjs.util.Util;
import com.cyveto.yjs.util.Utility;
import com.external.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;
import com.braneza.BeeFramework.view.ToastView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements
		BusinessResponse, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Holds the fetched state this screen reads: paymentList, order_amount, surplus, setpwd_flag,
	 * order_sn, surplus_format and requestType.
	 */
	private PayModel payModel;
	private PayAdapter payAdapter;
	private ListView listview;
	private TextView order_amount_tv;
	private LinearLayout sn_list;
	private PAYORDER order;
	/**
	 * Checked once in onCreate, then used both to hide wxpay from the list and to refuse a WeChat
	 * payment.
	 */
	private boolean isWXAppInstalled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pay);
		super.onCreate(savedInstanceState);

		listview = (ListView) findViewById(R.id.listview);
		sn_list = (LinearLayout) findViewById(R.id.sn_list);
		order_amount_tv = (TextView) findViewById(R.id.order_amount);
		payModel = new PayModel(this);
		// The adapter receives the model's paymentList reference, which OnMessageResponse later
		// prunes before calling notifyDataSetChanged.
		payAdapter = new PayAdapter(this, payModel.paymentList);
		try {
			JSONObject jo = new JSONObject(getIntent().getStringExtra("order"));
			order = PAYORDER.fromJson(jo);
			// My orders (OrderAct) hands over its GOODORDER, whose id and amount are only in
			// order_info.
			if (order.id.isEmpty() && order.order_info != null) {
				order.id = String.valueOf(order.order_info.order_id);
				order.order_amount = order.order_info.order_amount;
			}
		} catch (Exception e) {
		}

		isWXAppInstalled = WXAPIFactory
				.createWXAPI(this, "YOUR_WX_APP_ID").isWXAppInstalled();

		findViewById(R.id.submit).setOnClickListener(this);
		listview.setAdapter(payAdapter);
		listview.setOnItemClickListener(this);
		listview.setFooterDividersEnabled(false);

		payModel.addResponseListener(this);

		// Preselects the payment method already stored on the order, then requests that order's
		// payment options; the reply is handled in OnMessageResponse.
		if (order != null) {
			PAYMENT payment = new PAYMENT();
			payment.pay_code = order.order_info.pay_code;
			payment.pay_name = order.order_info.pay_name;
			payAdapter.setSelectPayment(payment);
			payModel.fetchPaySelectInfo(order.id);
		}

		this.setTopTitle("收银台");
	}

	/**
	 * Submit pays with the adapter's selected payment; if nothing is selected, or the selection
	 * has no pay_code, a centred toast asks the user to choose a method.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			PAYMENT payment = payAdapter.getSelectPayment();
			if (payment != null && payment.pay_code != null) {
				pay(payment.pay_code);
			} else {
				ToastView toast = new ToastView(this, "请选择支付方式");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}

	}

	/**
	 * Selecting a row makes it the chosen payment and shows the order amount plus that method's
	 * fee. For example, order_amount "100.00" and pay_fee "2.50" display 102.5 through
	 * Util.formatePrice. If either string fails to parse, the sum is skipped and 0.0 is shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PAYMENT payment = (PAYMENT) payAdapter.getItem(position);
		payAdapter.setSelectPayment(payment);

		Double p = 0.0;
		try {
			p = Double.valueOf(payModel.order_amount)
					+ Double.valueOf(payment.pay_fee);
		} catch (Exception e) {
		}

		order_amount_tv.setText(Util.formatePrice(p));
	}

	/**
	 * Routes the pay_code either to a payment screen, each launched with its own request code, or
	 * to the cash-on-delivery request. Any exception, such as an unparsable amount in the balance
	 * check, is printed and no payment starts. With no order, nothing happens.
	 */
	private void pay(String pay_code) {
		if (order != null) {

			try {
				if ("wxpay".equals(pay_code)) {
					if (isWXAppInstalled) {
						Intent intent = new Intent(this, WXPayActivity.class);
						intent.putExtra("order_info", order.order_info.toJson()
								.toString());
						startActivityForResult(intent, 1001);
					} else {
						ToastView toast = new ToastView(this,
								"您的设备上还没有安装微信,无法使用微信支付功能");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else if ("alipay".equals(pay_code)) {
					Intent intent = new Intent(this, PayWebActivity.class);
					intent.putExtra("pay_more", 1);
					intent.putExtra("order_id",
							Util.string2Int(order.id, 0));
					startActivityForResult(intent, 1002);

				} else if ("alipaymobile".equals(pay_code)) {
					Intent intent = new Intent(this, AlixPayActivity.class);
					intent.putExtra("order_info", order.order_info.toJson()
							.toString());
					startActivityForResult(intent, 1003);
				} else if ("balance".equals(pay_code)) {
					// Balance payment requires a wallet password flag other than 0.
					if (payModel.setpwd_flag == 0) {
						ToastView toast1 = new ToastView(this,
								R.string.payment_notsetpassword);
						toast1.setGravity(Gravity.CENTER, 0, 0);
						toast1.show();
					} else {
						// The 0.0001 margin absorbs double rounding: an order of 50.00 against a
						// surplus of 49.99 differs by 0.01 and is refused, while equal amounts
						// differ by 0 and go ahead.
						if (Double.valueOf(payModel.order_amount)
								- Double.valueOf(payModel.surplus) > 0.0001) {
							ToastView toast1 = new ToastView(this,
									R.string.payment_lackmoney); // 余额不足！
							toast1.setGravity(Gravity.CENTER, 0, 0);
							toast1.show();
						} else {
							Intent intent = new Intent(this,
									BalancePayActivity.class);
							intent.putExtra("order", order.toJson().toString());
							startActivityForResult(intent, 1004);
						}
					}

				} else if ("cod".equals(pay_code)) {
					// No screen is opened here; the server reply reaches OnMessageResponse through
					// its PAY_COD branch.
					payModel.codpay(order.id);
				} else if ("umspay".equals(pay_code)) {
					Intent intent = new Intent(this, PayWebActivity.class);
					intent.putExtra("pay_code", pay_code);
					intent.putExtra("order_id",
							Util.string2Int(order.id, 0));
					startActivityForResult(intent, 1005);
				} else {
					ToastView toast = new ToastView(this, "付款失败");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Only a result code of 1 counts as success. Any other value, including RESULT_CANCELED (0)
	 * from a back press, shows the failure dialog and keeps this screen open. The request code is
	 * not read, so all five payment screens share this handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1) {
			// Closing the success dialog finishes this activity.
			new AlertDialog(this, "支付成功！") {
				@Override
				public void onDismiss() {
					finish();
				}
			}.show();
		} else {
			new AlertDialog(this, "支付失败！").show();
		}

	}

	/**
	 * Handles PayModel replies of three kinds: the cash-on-delivery confirmation, a payment
	 * update, or the payment options requested in onCreate.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ProtocolConst.PAY_COD)) {

			// Only the positive button is shown, and dismissing the dialog finishes this screen.
			final MyDialog mDialog = new MyDialog(this, null,
					"订单已选用“货到付款”，我们会尽快给您发货！") {
				@Override
				public void onDismiss() {
					finish();
					super.onDismiss();
				}
			};
			mDialog.positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.negative.setVisibility(View.GONE);
			mDialog.show();

			// Posts a TradeActivity.Refresh event on the default EventBus so its subscribers can
			// reload.
			EventBus.getDefault().post(new TradeActivity.Refresh());
		} else {

			// After a payment update, the chosen method is paid straight away; this reads the
			// adapter's selection, so a selection must exist at this point.
			if ("updatepayment".equals(payModel.requestType)) {
				pay(payAdapter.getSelectPayment().pay_code);
			} else {
				// Clears the old rows first so that a repeated reply does not duplicate the order
				// numbers.
				sn_list.removeAllViews();

				for (String sn : payModel.order_sn) {
					View v = LayoutInflater.from(this).inflate(
							R.layout.pay_sn_item, null);
					TextView order_sn_tv = (TextView) v
							.findViewById(R.id.order_sn);
					order_sn_tv.setText(sn);
					sn_list.addView(v);
				}

				order_amount_tv.setText(Util
						.formatePrice(payModel.order_amount));

				// Removes wxpay when WeChat is missing. The break ends the for-each right after
				// the removal, so the iterator never moves on over the changed list; only the
				// first wxpay entry is removed.
				for (PAYMENT pay : payModel.paymentList) {
					if ("wxpay".equals(pay.pay_code)) {
						if (!isWXAppInstalled) {
							payModel.paymentList.remove(pay);
							break;
						}
					}
				}

				payAdapter.setSurplus_format(payModel.surplus_format);
				payAdapter.notifyDataSetChanged();

				// Runs after notifyDataSetChanged so that it works on the updated rows.
				Utility.setListViewHeightBasedOnChildren(listview);

			}

		}
	}
}
