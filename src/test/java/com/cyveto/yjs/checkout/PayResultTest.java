/*
 * Checks the pay result for both outcomes. A WeChat payment that the SDK is told to report as OK
 * leads from checkout to the result screen and then to My orders. An unpaid order leaves checkout
 * open with a failure dialog and the order still unconfirmed.
 */
package com.cyveto.yjs.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.BalanceActivity;
import com.cyveto.yjs.activity.OrderAct;
import com.cyveto.yjs.activity.PayResultActivity;
import com.cyveto.yjs.activity.WXPayActivity;
import com.cyveto.yjs.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

/** P7: the pay result, paid (WeChat) and unpaid (Alipay cancelled). */
public class PayResultTest extends CheckoutTestBase {

	@Test
	public void paid() throws Exception {
		login(MOBILE);
		address();
		BalanceActivity bal = buy(1, R.id.buy_to_custom, BalanceActivity.class);
		// Set before paying, so the WeChat entry activity receives ERR_OK and reports success.
		WXAPIFactory.setPayErrCodeForTest(BaseResp.ErrCode.ERR_OK);
		pay(bal, "微信支付");
		WXPayActivity wx = submit(bal, WXPayActivity.class);
		// Starting the entry activity finishes the WeChat pay screen; back() then returns its
		// result to checkout.
		next(wx, WXPayEntryActivity.class);
		assertTrue(wx.isFinishing());
		back(bal, wx);
		PayResultActivity result = next(bal, PayResultActivity.class);
		assertTrue(text(result), text(result).contains("免烫商务衬衫") && text(result).contains("￥199.00"));
		// The payment code stored on the order shows which channel paid it.
		assertEquals("wxpay", server.store.orders.get(0).payCode);
		click(result, R.id.to_order);
		next(result, OrderAct.class);
	}

	@Test
	public void unpaid() throws Exception {
		BalanceActivity bal = unpaidOrder();
		assertTrue(dialogText().contains("支付失败！"));
		// Checkout stays open after the failure, and the order stays unconfirmed.
		assertFalse(bal.isFinishing());
		assertEquals("unconfirmed", server.store.orders.get(0).state);
	}
}
