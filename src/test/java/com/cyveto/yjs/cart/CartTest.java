/*
 * Tests the cart for the user MOBILE, reading and seeding that user's cart straight in the fake
 * server's store through user(). The add test starts logged out and goes through login before the
 * line reaches the server. The change test seeds two lines, then edits one, deletes one and checks
 * out from the cart screen. The hold test shortens the hold time, makes the goods window visible
 * and waits for the countdown and the timeout alert.
 */
package com.cyveto.yjs.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.BalanceActivity;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.activity.ShoppingCartActivity;
import com.cyveto.yjs.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The cart: adding to it, changing it and checking it out, and its hold time running out. */
public class CartTest extends ShopTestBase {

	static final String MOBILE = "13700137000";

	/**
	 * Looks up the fake server's record for MOBILE, which every assertion here reads after login.
	 */
	private Store.User user() {
		return server.store.usersByMobile.get(MOBILE);
	}

	/** A device tells a resumed activity's window that the app is visible; Robolectric doesn't (getWindowVisibility() stays GONE). */
	private static void appVisible(Activity a) throws Exception {
		// getViewRootImpl is reached by reflection and not called directly.
		Object root = View.class.getMethod("getViewRootImpl").invoke(a.getWindow().getDecorView());
		root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
		// Runs the work that the visibility change posted to the main looper before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GoodDetailActivity detail(int id) {
		GoodDetailActivity d = start(GoodDetailActivity.class, new Intent(app, GoodDetailActivity.class).putExtra("good_id", id));
		// The add button showing means the detail reply has been applied, so taps after this act
		// on a loaded screen.
		waitFor("the goods detail", () -> d.findViewById(R.id.add_shopcar).isShown());
		return d;
	}

	/** C1: logged out the add opens login and goes on once logged in; the count reaches the server and the badge. */
	@Test
	public void addToCart() {
		GoodDetailActivity d = detail(1);
		// One tap on this control raises the count from 1 to 2, which the server line and the
		// badge then show.
		click(d, R.id.goods_num_sum);
		click(d, R.id.add_shopcar);
		// Logged out, the add opens the login screen instead of adding.
		waitFor("the login screen", () -> shadowOf(d).peekNextStartedActivity() != null);
		next(d, LoginActivity.class);
		login(MOBILE);
		waitFor("the add", () -> toastText().contains("成功加入购物车"));
		// The line carries goods 1 with attr_id 101, the attribute the screen picked without any
		// choice in the test.
		JSONObject line = user().cart.get(0);
		assertEquals(1, line.optInt("goods_id"));
		assertEquals(101, line.optInt("attr_id"));
		assertEquals(2, line.optInt("number"));
		TextView badge = d.findViewById(R.id.shopping_cart_num);
		waitFor("the badge", () -> badge.isShown() && "2".equals(badge.getText().toString()));
	}

	/** C2: the Cart tab, quantity (past the stock: refused), delete, and checkout. */
	@Test
	public void changeCartAndCheckOut() throws Exception {
		login(MOBILE);
		// Seeds the cart in the store directly: five dresses (goods 4) and one shirt (goods 2).
		user().cart.add(new JSONObject().put("rec_id", 1).put("goods_id", 4).put("attr_id", 401).put("number", 5));
		user().cart.add(new JSONObject().put("rec_id", 2).put("goods_id", 2).put("attr_id", 201).put("number", 1));
		// Puts the expiry ten minutes ahead so that the hold doesn't run out during the test.
		user().cartExpiry = System.currentTimeMillis() + 600000;
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		click(main, R.id.three);
		ShoppingCartActivity cart = next(main, ShoppingCartActivity.class);
		// The total is 5 × 599 = 2995 for the dresses plus 159 for the shirt, which gives 3154.
		waitFor("the cart", () -> text(cart).contains("合计：￥3154|"));
		assertTrue(text(cart), text(cart).contains("真丝连衣裙|颜色：黑色 ▾|￥599.00|－|5|＋|"));
		click(cart, R.id.shopping_cart_item_plus); // only 5 in stock
		waitFor("the refusal", () -> toastText().contains("库存不足"));
		click(cart, R.id.shopping_cart_item_minus);
		// One dress fewer gives 4 × 599 + 159 = 2555, and the server's line drops to 4.
		waitFor("4 dresses", () -> text(cart).contains("合计：￥2555|"));
		assertEquals(4, user().cart.get(0).optInt("number"));

		ViewGroup rows = cart.findViewById(R.id.shopping_cart_list);
		// Row 1 is the shirt. Its delete asks for confirmation, which the dialog's positive button
		// gives.
		rows.getChildAt(1).findViewById(R.id.shopping_cart_item_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bee_dialog_positive).performClick();
		waitFor("the delete", () -> !text(cart).contains("牛津纺休闲衬衫"));
		assertEquals(1, user().cart.size());
		click(cart, R.id.shopping_cart_checkout);
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		assertEquals(BalanceActivity.class.getName(), checkout.getComponent().getClassName());
		// A default of -1 tells a missing addway apart from the 0 that a cart checkout sends.
		assertEquals(0, checkout.getIntExtra("addway", -1));
	}

	/** C3: the hold counts down on the goods screen; when it runs out the server's cart is cleared and the alert shows. */
	@Test
	public void holdTimeRunsOut() throws Exception {
		// 0.05 of a minute is 3 seconds, so the countdown starts at 00:03 or below and runs out
		// within the test.
		server.store.settings.put("cart_hold_minutes", 0.05); // 3 seconds
		login(MOBILE);
		GoodDetailActivity d = detail(1);
		// Called before the add, so the window reports itself visible while the countdown runs.
		appVisible(d);
		click(d, R.id.add_shopcar);
		TextView clock = d.findViewById(R.id.shop_car_time);
		// The regex accepts any second from 00:03 down to 00:00, since the clock may already have
		// ticked by the time it is read.
		waitFor("the countdown", () -> clock.isShown() && clock.getText().toString().matches("00:0[0-3]"));
		waitFor("the alert", () -> dialogText().contains("购物车已超时，商品已被清空"));
		// When the hold runs out, the server's cart for this user is empty, not just the screen.
		assertTrue(user().cart.isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_u_ok).performClick();
		// The alert's dismissal reloads the goods detail (and its price); wait for their wait dialogs to go too.
		waitFor("the badge gone", () -> !d.findViewById(R.id.shopping_cart_num).isShown() && !clock.isShown()
				&& dialogText().isEmpty());

		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		// The empty text shows before the reply too, so wait for the total that the reply sets.
		waitFor("the empty cart", () -> ((TextView) cart.findViewById(R.id.shopping_cart_total)).getText().length() > 0
				&& cart.findViewById(R.id.shopping_cart_empty).isShown());
		// With an empty cart, checkout shows an alert instead of opening a screen.
		click(cart, R.id.shopping_cart_checkout); // nothing to check out
		assertEquals("购物车还是空的|确定|", dialogText());
	}
}
