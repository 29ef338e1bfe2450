/*
 * Tests sending goods 4 as a gift through Balance2Activity. The wallet is refused without a
 * password, a recipient and a note are set, and Alipay, switched to paid, completes the order. The
 * test then checks the stored order and the share URL passed to the result screen.
 */
package com.cyveto.yjs.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.AlixPayActivity;
import com.cyveto.yjs.activity.Balance2Activity;
import com.cyveto.yjs.activity.GiftPersonAct;
import com.cyveto.yjs.activity.PayResultActivity;
import com.cyveto.yjs.server.Store;

import org.junit.Test;

/** P3: sending a gift, paid with Alipay. */
public class GiftTest extends CheckoutTestBase {

	@Test
	public void sendAGift() {
		login(MOBILE);
		Balance2Activity gift = buy(4, R.id.buy_to_share, Balance2Activity.class);
		// No wallet password yet: the wallet can't be chosen.
		pay(gift, "余额支付");
		assertTrue(dialogText().contains(app.getString(R.string.payment_notsetpassword)));

		click(gift, R.id.gift_person);
		GiftPersonAct person = next(gift, GiftPersonAct.class);
		// item_1 is the recipient whose label is checked below.
		click(person, R.id.item_1);
		click(person, R.id.submit);
		back(gift, person);
		type(gift, R.id.balance_note, "生日快乐");
		assertTrue(text(gift).contains("伴侣"));

		// Makes Alipay report success; the @After method resets this for the next test.
		PayTask.setPaidForTest(true);
		pay(gift, "支付宝");
		AlixPayActivity alipay = submit(gift, AlixPayActivity.class);
		waitFor("Alipay's answer", alipay::isFinishing);
		back(gift, alipay);
		PayResultActivity result = next(gift, PayResultActivity.class);
		assertTrue(text(result).contains("赠送他人"));
		Store.Order o = server.store.orders.get(0);
		// addway 1 marks the gift, while a cart checkout sends 0.
		assertEquals(1, o.addway);
		assertEquals("生日快乐", o.postscript);
		// The share URL joins the order's sn and the gift_key of its first line.
		assertEquals(server.url + "/wx/flow.php?step=robgiftbag&allpay_sn=" + o.sn + "&key="
				+ o.lines.get(0).optString("gift_key"), result.getIntent().getStringExtra("share_url"));
	}
}
