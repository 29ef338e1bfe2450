/*
 * Drives the order and refund screens from the profile page the way a user would, and checks the
 * shop state the server keeps. Orders are set up quickly through api(), which posts the same json
 * form as the app, using the session that login() creates before each test. order() and finished()
 * build on api(), and server.admin moves an order or refund on as the shop would. The screen tests
 * then start ProfileAct and open the orders or refunds screen. They wait for each server reply
 * with waitFor and tap rows by their text, so each step depends on the reply before it.
 */
package com.cyveto.yjs.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.GoodsCommentActivity;
import com.cyveto.yjs.activity.LogisticsActivity;
import com.cyveto.yjs.activity.OrderAct;
import com.cyveto.yjs.activity.OrderDetailActivity;
import com.cyveto.yjs.activity.ProfileAct;
import com.cyveto.yjs.activity.RefundDetailActivity;
import com.cyveto.yjs.activity.RefundListActivity;
import com.cyveto.yjs.activity.RefundRequestActivity;
import com.cyveto.yjs.activity.RefundShippingAct;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.server.Store;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My orders: the list and detail, cancelling, confirming and deleting, reviews, returns and repairs. */
public class OrderTest extends ShopTestBase {

	private static final String MOBILE = "13800000021";

	@Before
	public void logIn() {
		login(MOBILE);
	}

	/** Posts json to the server as the app does, with the logged-in session; returns the reply. */
	private JSONObject api(String path, Object... keyValues) throws Exception {
		// Every request carries the current session, so the user logged in by logIn owns what is
		// created.
		JSONObject json = new JSONObject().put("session", SESSION.getInstance().toJson());
		// Arguments come in key, value pairs; an odd count fails on the missing value.
		for (int i = 0; i < keyValues.length; i += 2) {
			json.put((String) keyValues[i], keyValues[i + 1]);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The body is a single form field named json, holding the URL-encoded JSON text sent
			// as UTF-8 bytes.
			out.write(("json=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		// Reads the whole reply as UTF-8 JSON. A reply that is not JSON fails the test here with a
		// JSONException.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Places an order of one goods item through the cart and checkout; pay 2 is cash on delivery, 3 WeChat (left unpaid). */
	private Store.Order order(int goodsId, int payId) throws Exception {
		// The address is added only when the user has none, so several orders in one test share it
		// rather than adding copies.
		if (api(ProtocolConst.ADDRESS_LIST).getJSONArray("data").length() == 0) {
			api(ProtocolConst.ADDRESS_ADD, "consignee", "张三", "mobile", MOBILE, "province", 1, "city", 11, "district", 111, "address", "建国路1号");
		}
		api(ProtocolConst.CARTCREATE, "goods_id", goodsId, "number", 1);
		// The checkout must report succeed 1, or the assertion message shows the whole reply.
		JSONObject done = api(ProtocolConst.FLOW_DOWN, "pay_id", payId, "addway", 0);
		assertEquals(done.toString(), 1, done.getJSONObject("status").getInt("succeed"));
		// The new order is taken as the last in the store, which holds once the checkout above has
		// succeeded.
		return server.store.orders.get(server.store.orders.size() - 1);
	}

	/** A cash-on-delivery order that was shipped and received. */
	private Store.Order finished(int goodsId) throws Exception {
		Store.Order o = order(goodsId, 2);
		// Shipping by order sn must return null, meaning success, before the receipt is confirmed
		// through the api.
		assertEquals(null, server.admin("ship", o.sn));
		api(ProtocolConst.AFFIRMRECEIVED, "order_id", o.id);
		return o;
	}

	private void confirmDialog() {
		// Presses the positive button of the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.bee_dialog_positive).performClick();
	}

	private OrderAct orders(int tab) {
		ProfileAct profile = start(ProfileAct.class);
		click(profile, R.id.order);
		OrderAct list = next(profile, OrderAct.class);
		// The screen loads its first tab at once; the user picks a tab after that reply.
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// The first tab counts as loaded when either the empty page shows or the list has rows
		// beyond its headers and footers.
		waitFor("the first tab", () -> list.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE
				|| rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		((ViewGroup) list.findViewById(R.id.tab_buttons)).getChildAt(tab).performClick();
		return list;
	}

	private RefundListActivity refunds() {
		ProfileAct profile = start(ProfileAct.class);
		click(profile, R.id.backgoods);
		return next(profile, RefundListActivity.class);
	}

	@Test
	public void myOrdersListAndDetail() throws Exception {
		Store.Order o = order(1, 2);
		// Tab 1 lists orders awaiting shipment, which is where a fresh cash-on-delivery order
		// sits.
		OrderAct list = orders(1);
		waitFor("the awaiting-shipment list", () -> text(list).contains(o.sn));
		assertTrue(text(list).contains("免烫商务衬衫"));
		// Tapping the row's order-number text opens that order's detail screen.
		tap(list.getWindow().getDecorView(), "订单号：" + o.sn);
		OrderDetailActivity detail = next(list, OrderDetailActivity.class);
		String shown = text(detail);
		assertTrue(shown, shown.contains(o.sn) && shown.contains("待发货") && shown.contains("张三") && shown.contains("货到付款"));
		assertTrue(shown, shown.contains("取消订单") && shown.contains("免烫商务衬衫"));
		// The order time must appear to the minute, formatted here with SimpleDateFormat in the
		// default time zone.
		assertTrue(shown, shown.contains(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.time))));
	}

	@Test
	public void cancelConfirmReceiptAndDelete() throws Exception {
		// The WeChat order stays unpaid for tab 0, and the cash-on-delivery order is shipped so it
		// shows under tab 2.
		Store.Order unpaid = order(2, 3), shipped = order(1, 2);
		assertEquals(null, server.admin("ship", shipped.sn));
		OrderAct list = orders(0);
		waitFor("the unpaid order", () -> text(list).contains(unpaid.sn));
		tap(list.getWindow().getDecorView(), "取消订单");
		assertTrue(dialogText().contains("您确认要取消该订单吗？"));
		confirmDialog();
		// Both the store's state and the list must change, so the test waits for the reply and the
		// reload together.
		waitFor("the cancel", () -> "canceled".equals(unpaid.state) && !text(list).contains(unpaid.sn));

		((ViewGroup) list.findViewById(R.id.tab_buttons)).getChildAt(2).performClick();
		waitFor("the shipped order", () -> text(list).contains(shipped.sn));
		tap(list.getWindow().getDecorView(), "确认收货");
		assertTrue(dialogText().contains("您确认已经收到货物了吗？"));
		confirmDialog();
		// The screen reloads its tab at once; the user answers the dialog after that.
		waitFor("the receipt", () -> "finished".equals(shipped.state) && dialogText().contains("操作成功")
				&& !text(list).contains(shipped.sn));
		// Closing the success dialog must leave a list that shows the cancelled order with its
		// delete action.
		confirmDialog();
		waitFor("the finished tab", () -> text(list).contains(unpaid.sn) && text(list).contains("删除订单"));
		tap(list.getWindow().getDecorView(), "删除订单");
		assertTrue(dialogText().contains("确认删除该订单吗？"));
		confirmDialog();
		// Deleting flags the order in the store, and the row must also leave the list.
		waitFor("the delete", () -> unpaid.deleted && !text(list).contains(unpaid.sn));
	}

	@Test
	public void reviewAPurchase() throws Exception {
		// Goods 3 is ordered, shipped and received so its order shows under tab 3 with a review
		// action.
		Store.Order o = finished(3);
		OrderAct list = orders(3);
		waitFor("the finished order", () -> text(list).contains("评价"));
		tap(list.getWindow().getDecorView(), "评价");
		GoodsCommentActivity review = next(list, GoodsCommentActivity.class);
		waitFor("the goods", () -> text(review).contains(o.lines.get(0).optString("name")));
		type(review, R.id.content, "很好");
		click(review, R.id.submit);
		// A review of two characters is refused with a dialog naming the allowed length. The
		// longer text is then saved, and the order line gets a comment id.
		assertTrue(dialogText().contains("请输入5~100个字评价内容"));
		type(review, R.id.content, "面料舒服，做工很好");
		click(review, R.id.submit);
		waitFor("the saved review", () -> dialogText().contains("评价成功"));
		assertTrue(o.lines.get(0).optInt("comment_id") > 0);
	}

	@Test
	public void requestAReturn() throws Exception {
		Store.Order o = finished(1);
		OrderAct list = orders(3);
		waitFor("the finished order", () -> text(list).contains("申请退货"));
		tap(list.getWindow().getDecorView(), "申请退货");
		RefundRequestActivity form = next(list, RefundRequestActivity.class);
		type(form, R.id.reason, "尺码偏小");
		click(form, R.id.submit);
		// Submitting with no goods ticked is refused by a toast; the replace drops the |
		// characters from the text toastText returns.
		assertEquals("请选择要退货的商品", toastText().replace("|", ""));
		click(form, R.id.goods_check);
		// Ticking the goods and choosing type 0 lets the form submit, and the screen finishes on
		// success.
		click(form, R.id.selecttype_0);
		click(form, R.id.submit);
		waitFor("the request", form::isFinishing);
		assertTrue(toastText().contains("申请退货成功"));
		Store.User u = server.store.usersByMobile.get(MOBILE);
		assertEquals("退货", u.refunds.get(0).optString("case"));
		// The request is stored under the user as a return with status 2.
		assertEquals(2, u.refunds.get(0).optInt("status"));
	}

	@Test
	public void followARepairShipItBackAndTrackIt() throws Exception {
		Store.Order o = finished(2);
		JSONObject line = o.lines.get(0);
		// The repair request goes straight through the api, naming the order line by its rec_id
		// with one unit. The shop then agrees through admin, so the list shows the request as
		// agreed.
		api(ProtocolConst.REFUND_REQUEST, "order_id", o.id, "type", "返修", "reason", "开线", "goods",
				new JSONArray().put(new JSONObject().put("rec_id", line.optInt("rec_id")).put("goods_number", 1)));
		JSONObject refund = server.store.usersByMobile.get(MOBILE).refunds.get(0);
		assertEquals(null, server.admin("agree", refund.optString("id")));

		RefundListActivity list = refunds();
		waitFor("the agreed repair", () -> text(list).contains("已同意"));
		tap(list.getWindow().getDecorView(), "填写物流");
		RefundShippingAct ship = next(list, RefundShippingAct.class);
		// The courier list is filled from a reply, so the test waits until the spinner holds four
		// entries.
		waitFor("the couriers", () -> ((Spinner) ship.findViewById(R.id.spinner)).getCount() == 4);
		type(ship, R.id.number, "SF123456");
		click(ship, R.id.submit);
		// With a tracking number but no courier chosen, submission is refused with a dialog.
		assertTrue(dialogText().contains("请选择快递公司"));
		((Spinner) ship.findViewById(R.id.spinner)).setSelection(1);
		// Spinner selection callbacks are posted to the main looper. Running it idle lets the
		// screen see the chosen courier before submitting.
		shadowOf(Looper.getMainLooper()).idle();
		click(ship, R.id.submit);
		waitFor("the shipping", () -> dialogText().contains("提交成功"));
		// Shipping the item back moves the refund to status 6 and stores the chosen courier's
		// name.
		assertEquals(6, refund.optInt("status"));
		assertEquals("顺丰速运", refund.optString("shipping_name"));

		// The shop receives the item and ships the repair back, each admin call returning null on
		// success. A fresh refunds screen then shows the new state.
		assertEquals(null, server.admin("receive", refund.optString("id")));
		assertEquals(null, server.admin("reship", refund.optString("id")));
		RefundListActivity again = refunds();
		waitFor("the repaired item", () -> text(again).contains("修好/已发货"));
		tap(again.getWindow().getDecorView(), "查看详情");
		RefundDetailActivity detail = next(again, RefundDetailActivity.class);
		// The detail must show the return invoice number the shop's reship stored on the refund
		// record.
		assertTrue(text(detail).contains("商家返修后寄回买家") && text(detail).contains(refund.optString("ret_invoice_no")));
		// The tracking and receipt actions are tapped on the refunds list again, not on the detail
		// screen.
		tap(again.getWindow().getDecorView(), "物流跟踪");
		LogisticsActivity track = next(again, LogisticsActivity.class);
		waitFor("the tracking", () -> text(track).contains("商家已发出，顺丰速运"));
		tap(again.getWindow().getDecorView(), "确认收货");
		confirmDialog();
		// Confirming receipt of the repaired item ends with refund status 8 and a success dialog.
		waitFor("the receipt", () -> refund.optInt("status") == 8 && dialogText().contains("提交成功"));
	}
}
