/*
 * Tests buying into the wardrobe with the wallet. The test sets a wallet password in the store and
 * credits 200 through the server's admin call, so the checkout picks the wallet and hides the
 * address row. A wrong password is refused, and the right one places the order and opens its web
 * page. The test then checks the order's state, the balance left and the wardrobe entry.
 */
package com.cyveto.yjs.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.BalanceActivity;
import com.cyveto.yjs.activity.InputPasswordActivity;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.server.Store;

import org.junit.Test;

/** P2: buying into my wardrobe, paid from the wallet. */
public class BuyToWardrobeTest extends CheckoutTestBase {

	@Test
	public void buyIntoMyWardrobe() {
		login(MOBILE);
		// The store keeps the password only as Store.oneWay of it, so the test stores the same
		// form.
		user().walletPwd = Store.oneWay("123456");
		// The argument is the user id and the amount, joined by a colon.
		server.admin("credit", user().id + ":200");
		BalanceActivity bal = buy(2, R.id.buy_to_cup, BalanceActivity.class);
		// No address for goods kept in store; with a password and money enough the wallet is chosen.
		assertEquals(View.GONE, bal.findViewById(R.id.balance_user).getVisibility());
		assertTrue(text(bal), text(bal).contains("支付方式|余额支付|") && !text(bal).contains("输入量体"));

		InputPasswordActivity password = submit(bal, InputPasswordActivity.class);
		type(password, R.id.password, "654321");
		click(password, R.id.submit);
		// The password screen's result goes back to the checkout, which checks it and shows the
		// refusal toast.
		back(bal, password);
		waitFor("the refusal", () -> toastText().contains("交易密码错误"));

		password = submit(bal, InputPasswordActivity.class);
		type(password, R.id.password, "123456");
		click(password, R.id.submit);
		back(bal, password);
		// With the right password, the checkout starts a web page for the finished order.
		waitFor("the order", () -> shadowOf(bal).peekNextStartedActivity() != null);
		WebViewActivity page = next(bal, WebViewActivity.class);
		Store.Order o = server.store.orders.get(0);
		assertEquals(server.url + "/wx/ordersubmit.php?act=dobh&allpay_sn=" + o.sn,
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("finished", o.state);
		// 200 credited minus 41 left means the order took 159, the price of goods 2.
		assertEquals(41, user().balance, 0.001);
		assertEquals(2, user().cup.get(0).optInt("goods_id"));
	}
}
