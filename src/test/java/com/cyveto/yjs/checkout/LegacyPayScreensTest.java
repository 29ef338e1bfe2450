/*
 * Tests the legacy pay screens by starting them straight from intents on top of an unpaid order.
 * unpaidOrder leaves one order of goods 1 unpaid. The test then opens the awaiting-payment list
 * and its cashier, the payment picker fed with the checkout JSON that ShoppingCartModel holds, and
 * the mobile Alipay screen fed with the order's JSON.
 */
package com.cyveto.yjs.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.AlipayMobileActivity;
import com.cyveto.yjs.activity.PayActivity;
import com.cyveto.yjs.activity.PaymentActivity;
import com.cyveto.yjs.activity.TradeAwaitpayActivity;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.protocol.PAYMENT;
import com.cyveto.yjs.server.Store;

import org.json.JSONObject;
import org.junit.Test;

/** The legacy pay screens, started by intent, with an unpaid order and its checkout data. */
public class LegacyPayScreensTest extends CheckoutTestBase {

	@Test
	public void legacyScreens() throws Exception {
		// Leaves one unpaid order of goods 1 at 199, delivered to 张三.
		unpaidOrder();
		TradeAwaitpayActivity awaiting = start(TradeAwaitpayActivity.class);
		waitFor("the unpaid order", () -> text(awaiting).contains("去支付"));
		assertTrue(text(awaiting).contains("收货人：张三  " + MOBILE + "|待付款|免烫商务衬衫|尺码:S|￥199.00  X 1|合计：￥199.00|"));
		tap(awaiting.getWindow().getDecorView(), "去支付");
		PayActivity pay = next(awaiting, PayActivity.class);
		// The cashier shows the order's sn once it has loaded.
		waitFor("the cashier", () -> text(pay).contains(server.store.orders.get(0).sn));

		// Reuses the checkout JSON that the ShoppingCartModel singleton kept from the checkout in
		// unpaidOrder.
		String checkout = ShoppingCartModel.getInstance().orderInfoJsonString;
		PaymentActivity payments = start(PaymentActivity.class, new Intent(app, PaymentActivity.class).putExtra("payment", checkout));
		assertTrue(text(payments), text(payments).contains("余额支付（0.00）|") && text(payments).contains("货到付款"));
		tapRow(payments, R.id.payment_list, 1);
		// Row 1 is cash on delivery, and the picker hands it back as payment JSON with pay_code
		// "cod".
		assertEquals("cod", PAYMENT.fromJson(new JSONObject(shadowOf(payments).getResultIntent().getStringExtra("payment"))).pay_code);
		// With a wallet password but no surplus sent, the wallet is short.
		JSONObject noSurplus = new JSONObject(checkout).put("passwd_wallet_set", 1);
		noSurplus.remove("your_surplus");
		PaymentActivity wallet = start(PaymentActivity.class, new Intent(app, PaymentActivity.class)
				.putExtra("payment", noSurplus.toString()).putExtra("total_price", 199f));
		tapRow(wallet, R.id.payment_list, 0);
		assertEquals("余额不足！|", toastText());
		assertFalse(wallet.isFinishing());

		// Its pay() is empty in the first commit: it takes the order and pays nothing.
		Store.Order o = server.store.orders.get(0);
		String order = new JSONObject().put("order_id", o.id).put("out_trade_no", o.sn).put("order_amount", "199.00").toString();
		// Only checks that the screen takes the order JSON and does not finish.
		assertFalse(start(AlipayMobileActivity.class, new Intent(app, AlipayMobileActivity.class).putExtra("order_info", order)).isFinishing());
	}
}
