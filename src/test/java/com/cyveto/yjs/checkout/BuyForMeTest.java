/*
 * Tests the buy-for-me checkout end to end, through the helpers of CheckoutTestBase. The first
 * test starts with no address, adds one, picks a second one from the list, chooses a shipping way
 * and cash on delivery, and checks both the screens and the stored order. The second test shows
 * that a "buy now" checkout that was left does not merge into a later cart checkout. State is
 * seeded or read through user() and server.store.
 */
package com.cyveto.yjs.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.AddAddressActivity;
import com.cyveto.yjs.activity.AddressManageActivity;
import com.cyveto.yjs.activity.BalanceActivity;
import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.activity.PayResultActivity;
import com.cyveto.yjs.activity.ShippingActivity;
import com.cyveto.yjs.activity.ShoppingCartActivity;
import com.cyveto.yjs.server.Store;

import org.json.JSONObject;
import org.junit.Test;

/** P1: buying for myself, with an address, a shipping way and cash on delivery. */
public class BuyForMeTest extends CheckoutTestBase {

	@Test
	public void buyForMyself() throws Exception {
		login(MOBILE);
		// Uses open and not buy, because with no address the checkout moves to the address screen
		// instead of waiting with its goods.
		BalanceActivity bal = open(1, R.id.buy_to_custom, BalanceActivity.class);
		// No address yet: the checkout opens the new-address screen, and won't submit without one.
		waitFor("the address screen", () -> shadowOf(bal).peekNextStartedActivity() != null);
		// Submitting while the address screen is still pending is refused with a dialog.
		click(bal, R.id.balance_submit);
		assertTrue(dialogText(), dialogText().contains("请输入收货地址"));
		AddAddressActivity add = next(bal, AddAddressActivity.class);
		waitFor("the regions", () -> ((Spinner) add.findViewById(R.id.add_address_district)).getCount() > 0);
		type(add, R.id.add_address_consignee, "张三");
		type(add, R.id.add_address_mobile, MOBILE);
		type(add, R.id.add_address_detail, "建国路1号");
		click(add, R.id.submit);
		waitFor("the address saved", add::isFinishing);
		// Passes the saved address back to the checkout, which then shows the consignee.
		back(bal, add);
		waitFor("the address shown", () -> text(bal).contains("张三"));

		// A second address (added elsewhere) is picked from the address list.
		user().addresses.add(new JSONObject(user().addresses.get(0).toString()).put("address_id", "9999")
				.put("consignee", "李四").put("default_address", 0));
		click(bal, R.id.balance_user);
		AddressManageActivity manage = next(bal, AddressManageActivity.class);
		LinearLayout rows = manage.findViewById(R.id.address_list);
		waitFor("the addresses", () -> rows.getChildCount() == 2);
		// Row 1 is the copy, so the checkout must then switch to its consignee.
		rows.getChildAt(1).performClick();
		waitFor("the address picked", manage::isFinishing);
		back(bal, manage);
		waitFor("the new address shown", () -> text(bal).contains("李四"));

		click(bal, R.id.balance_dis);
		ShippingActivity ship = next(bal, ShippingActivity.class);
		// Shipping row 1 is the courier checked below, at a fee of 5.
		tapRow(ship, R.id.shipping_list, 1);
		back(bal, ship);
		waitFor("the shipping shown", () -> text(bal).contains("圆通快递"));

		pay(bal, "货到付款");
		// 204 = 199 for goods 1 plus the shipping of 5.
		assertTrue(text(bal), text(bal).contains("合计：|￥204|") && text(bal).contains("运费|+￥5|"));
		PayResultActivity result = submit(bal, PayResultActivity.class);
		assertTrue(text(result), text(result).contains("免烫商务衬衫") && text(result).contains("￥204.00"));

		Store.Order o = server.store.orders.get(0);
		assertEquals("await_ship", o.state);
		assertEquals("cod", o.payCode);
		assertEquals("李四", o.address.optString("consignee"));
		// The delta of 0.001 allows for the amount being a floating-point value.
		assertEquals(204, o.amount, 0.001);
	}

	/** A "buy now" left without ordering does not come back when the cart is checked out. */
	@Test
	public void cartCheckoutAfterBuyNow() throws Exception {
		login(MOBILE);
		// Gives the user an address first, so that each checkout loads its goods directly.
		address();
		GoodDetailActivity detail = start(GoodDetailActivity.class,
				new Intent(app, GoodDetailActivity.class).putExtra("good_id", 2));
		waitFor("the goods", () -> text(detail).contains("牛津纺休闲衬衫"));
		click(detail, R.id.add_shopcar);
		waitFor("the cart line", () -> toastText().contains("成功加入购物车"));
		// Buys goods 1 now and leaves that checkout without submitting.
		assertTrue(text(buy(1, R.id.buy_to_custom, BalanceActivity.class)).contains("免烫商务衬衫"));

		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		waitFor("the cart", () -> text(cart).contains("牛津纺休闲衬衫"));
		click(cart, R.id.shopping_cart_checkout);
		BalanceActivity bal = next(cart, BalanceActivity.class);
		waitFor("the checkout", () -> text(bal).contains("牛津纺休闲衬衫"));
		// The cart checkout lists only the cart's shirt, not the goods bought now and left behind.
		assertFalse(text(bal).contains("免烫商务衬衫"));
	}
}
