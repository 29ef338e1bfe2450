/*
 * Pays orders four ways and checks what the store and the screens show afterwards. The web pay
 * test reads the HTML the pay WebView was given, finds the link that carries
 * appflag=alipaycallback and hands it to the view's client, which ends the page and reports
 * unpaid. The cashier tests start from an unpaid order, open the cashier and pick a channel by its
 * label. The wallet is refused one wrong password before paying, cash on delivery confirms the
 * order at once, and Alipay pays through PayTask's test switch.
 */
package com.cyveto.yjs.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.AlixPayActivity;
import com.cyveto.yjs.activity.BalanceActivity;
import com.cyveto.yjs.activity.BalancePayActivity;
import com.cyveto.yjs.activity.PayActivity;
import com.cyveto.yjs.activity.PayWebActivity;
import com.cyveto.yjs.server.Store;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** P6: paying an order, at checkout and from My orders' cashier. */
public class PayTest extends CheckoutTestBase {

	/** The web pay page is served; it reports back unpaid, which the checkout shows. */
	@Test
	public void webPayAtCheckout() throws Exception {
		login(MOBILE);
		address();
		BalanceActivity bal = buy(1, R.id.buy_to_custom, BalanceActivity.class);
		pay(bal, "支付宝网页支付");
		PayWebActivity web = submit(bal, PayWebActivity.class);
		WebView view = web.findViewById(R.id.webview);
		// The page is loaded as data with a base URL, so the wait is on that call rather than on a
		// loaded URL.
		waitFor("the pay page", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		Store.Order o = server.store.orders.get(0);
		String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains(o.sn) && html.contains("￥199.00"));
		// Captures the href value of the first link whose URL carries appflag=alipaycallback; the
		// group leaves out the quotes.
		Matcher done = Pattern.compile("href=\"([^\"]*appflag=alipaycallback[^\"]*)\"").matcher(html);
		assertTrue(done.find());
		// Hands the link to the WebViewClient as if the page had navigated to it, which ends the
		// pay screen.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, done.group(1));
		assertTrue(web.isFinishing());
		assertTrue(dialogText().contains("支付失败！"));
		assertEquals("unconfirmed", o.state);
	}

	/** From My orders with the wallet: a wrong password is refused, the right one pays. */
	@Test
	public void walletAtCashier() throws Exception {
		unpaidOrder();
		// The wallet password is stored one-way, so typing 123456 later matches it.
		user().walletPwd = Store.oneWay("123456");
		// Credits 300; after the payment below the balance is 101, so the order takes 199.
		server.admin("credit", user().id + ":300");
		PayActivity pay = cashier();
		assertTrue(text(pay).contains(server.store.orders.get(0).sn));
		cashierPay(pay, "余额支付");
		BalancePayActivity wallet = next(pay, BalancePayActivity.class);
		assertFalse(keepsVolumeKey(wallet));
		type(wallet, R.id.password, "654321");
		click(wallet, R.id.submit);
		waitFor("the refusal", wallet::isFinishing);
		assertTrue(toastText().contains("交易密码错误"));
		back(pay, wallet);
		assertTrue(dialogText().contains("支付失败！"));

		cashierPay(pay, "余额支付");
		BalancePayActivity again = next(pay, BalancePayActivity.class);
		type(again, R.id.password, "123456");
		click(again, R.id.submit);
		waitFor("the payment", again::isFinishing);
		back(pay, again);
		assertTrue(dialogText().contains("支付成功！"));
		assertEquals("await_ship", server.store.orders.get(0).state);
		// 300 credited minus the 199 order gives 101, compared within 0.001 because the balance is
		// a double.
		assertEquals(101, user().balance, 0.001);
	}

	@Test
	public void cashOnDeliveryAtCashier() throws Exception {
		unpaidOrder();
		PayActivity pay = cashier();
		ListView list = pay.findViewById(R.id.listview);
		// The list's fixed height must equal the bottom of its last child, so it fits its rows
		// exactly.
		assertEquals("the list is as tall as its rows and the dividers between them",
				list.getChildAt(list.getChildCount() - 1).getBottom(), list.getLayoutParams().height);
		cashierPay(pay, "货到付款");
		waitFor("the reply", () -> dialogText().contains("货到付款"));
		Store.Order o = server.store.orders.get(0);
		assertEquals("await_ship", o.state);
		// After cash on delivery the stored amount reads 204, against the ￥199.00 shown on the web
		// pay page.
		assertEquals(204, o.amount, 0.001);
	}

	@Test
	public void alipayAtCashier() throws Exception {
		unpaidOrder();
		PayActivity pay = cashier();
		// Makes the Alipay SDK report paid before the payment starts.
		PayTask.setPaidForTest(true);
		cashierPay(pay, "支付宝");
		AlixPayActivity alipay = next(pay, AlixPayActivity.class);
		waitFor("Alipay's answer", alipay::isFinishing);
		back(pay, alipay);
		assertTrue(dialogText().contains("支付成功！"));
	}
}
