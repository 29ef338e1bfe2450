/*
 * Tests a red packet and points together at checkout. The test gives the user 500 points, picks
 * the first red packet, is refused 600 points and is granted 300. It then checks the total, the
 * order's money from points, the points left and the packet marked used.
 */
package com.cyveto.yjs.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.BalanceActivity;
import com.cyveto.yjs.activity.IntegralActivity;
import com.cyveto.yjs.activity.PayResultActivity;
import com.cyveto.yjs.activity.RedPacketsActivity;
import com.cyveto.yjs.server.Store;

import org.junit.Test;

/** P4: a red packet and points at checkout. */
public class CouponPointsTest extends CheckoutTestBase {

	@Test
	public void couponAndPoints() throws Exception {
		login(MOBILE);
		address();
		user().points = 500;
		BalanceActivity bal = buy(1, R.id.buy_to_custom, BalanceActivity.class);
		click(bal, R.id.balance_redPaper);
		RedPacketsActivity packets = next(bal, RedPacketsActivity.class);
		// Packet row 0 is the one worth 20, which the checkout then shows as used.
		tapRow(packets, R.id.red_packet_list, 0);
		click(packets, R.id.submit);
		back(bal, packets);
		assertTrue(text(bal).contains("已抵用20元"));

		click(bal, R.id.balance_integral);
		IntegralActivity points = next(bal, IntegralActivity.class);
		// 600 is more than the 500 points held, so the screen refuses and stays open.
		type(points, R.id.integral_input, "600");
		click(points, R.id.submit);
		assertTrue(dialogText().contains("积分不足"));
		type(points, R.id.integral_input, "300");
		click(points, R.id.submit);
		back(bal, points);

		pay(bal, "货到付款");
		assertTrue(text(bal), text(bal).contains("合计：|￥181|"));
		submit(bal, PayResultActivity.class);
		Store.Order o = server.store.orders.get(0);
		assertEquals(181, o.amount, 0.001);
		// 300 points became 3 of money off the order.
		assertEquals(3, o.integralMoney, 0.001);
		// 500 − 300 leaves 200 points.
		assertEquals(200, user().points);
		assertTrue(user().bonuses.get(0).optBoolean("used"));
	}
}
