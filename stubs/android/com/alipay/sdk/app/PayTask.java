// Stand-in for the Alipay SDK's PayTask, the Alipay cashier the app hands an order string to. No
// money moves here: an order string without out_trade_no or total_fee is refused (4000), any other
// is answered as the user cancelling it (6001); only a test may make it answer paid (9000), through
// setPaidForTest. The answer has the SDK's form resultStatus={..};memo={..};result={..}.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	/** Test only: whether the following pay calls answer paid. */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	/**
	 * The activity is ignored here; the SDK's PayTask uses it to show the Alipay cashier.
	 */
	public PayTask(Activity activity) {
	}

	/** The cashier: the real one blocks until the user is done, so callers run it off the main thread. */
	public String pay(String orderInfo, boolean showLoading) {
		if (orderInfo == null || !orderInfo.contains("out_trade_no=\"") || !orderInfo.contains("total_fee=\"")) {
			return "resultStatus={4000};memo={订单信息错误};result={}";
		}
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={用户取消};result={}";
	}
}
