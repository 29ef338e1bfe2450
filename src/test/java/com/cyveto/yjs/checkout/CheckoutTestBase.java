/*
 * Shared moves for the checkout tests, all against one user, MOBILE, in the fake server's store.
 * open and buy start a goods screen and tap a buy button to reach a checkout. pay, tapRow and
 * submit drive that checkout, and back passes a sub-screen's result to its opener, since
 * Robolectric does not. unpaidOrder and cashier build on these to leave an unpaid order and reach
 * its cashier. The @After method resets the Alipay and WeChat test hooks, so a test that pays does
 * not affect the next.
 */
package com.cyveto.yjs.checkout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.AlixPayActivity;
import com.cyveto.yjs.activity.BalanceActivity;
import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.activity.OrderAct;
import com.cyveto.yjs.activity.PayActivity;
import com.cyveto.yjs.protocol.PAYMENT;
import com.cyveto.yjs.server.Store;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

/** Checkout moves: buying from the goods screen, picking a payment, coming back from a sub-screen. */
abstract class CheckoutTestBase extends ShopTestBase {

	static final String MOBILE = "13900001111";

	@After
	public void payStandInsCancel() {
		// Resets Alipay to unpaid and WeChat to a user cancel; unpaidOrder relies on Alipay being
		// unpaid.
		PayTask.setPaidForTest(false);
		WXAPIFactory.setPayErrCodeForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
	}

	Store.User user() {
		return server.store.usersByMobile.get(MOBILE);
	}

	/** Gives the logged-in user a default delivery address. */
	void address() throws JSONException {
		// default_address 1 makes this the address that a checkout fills in by itself.
		user().addresses.add(new JSONObject().put("address_id", "9001").put("consignee", "张三").put("mobile", MOBILE)
				.put("province_name", "北京").put("city_name", "北京市").put("district_name", "朝阳区")
				.put("address", "建国路1号").put("default_address", 1));
	}

	/** Opens the goods screen and taps a buy button (and the tip's OK); returns the checkout it opens. */
	<T extends Activity> T open(int goodsId, int button, Class<T> checkout) {
		GoodDetailActivity detail = start(GoodDetailActivity.class,
				new Intent(app, GoodDetailActivity.class).putExtra("good_id", goodsId));
		// Waits for the button to be enabled and a price to show, so the tap lands on a loaded
		// screen.
		waitFor("the goods", () -> detail.findViewById(button).isEnabled() && text(detail).contains("￥"));
		click(detail, button);
		// The buy button first shows a tip, and its OK starts the checkout.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor("the checkout", () -> shadowOf(detail).peekNextStartedActivity() != null);
		return next(detail, checkout);
	}

	/** As open, once the checkout shows its goods. */
	<T extends Activity> T buy(int goodsId, int button, Class<T> checkout) {
		T screen = open(goodsId, button, checkout);
		waitFor("the checkout data", () -> ((ViewGroup) screen.findViewById(R.id.balance_goods)).getChildCount() > 0);
		return screen;
	}

	/** Opens the checkout's payment list and taps the method of this name. */
	void pay(Activity a, String name) {
		ExpandableListView list = a.findViewById(R.id.balance_pay_type);
		// The group is expanded and the looper idled so that its child rows exist before clicking.
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			if (((PAYMENT) adapter.getChild(0, i)).pay_name.equals(name)) {
				// The flat position is i + 1 because the header of group 0 takes flat position 0
				// when the group is expanded.
				list.performItemClick(null, i + 1, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no payment " + name);
	}

	/** Taps row i of a list. */
	void tapRow(Activity a, int listId, int i) {
		ListView list = a.findViewById(listId);
		// performItemClick is given a real row view from the adapter, so the listener receives the
		// view it expects.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result of a finished sub-screen back to the screen that opened it. */
	void back(Activity from, Activity sub) {
		// The sub-screen's own intent stands in for the request, so the opener matches it to the
		// start it made.
		shadowOf(from).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Submits the checkout; returns the screen it opens. */
	<T extends Activity> T submit(Activity checkout, Class<T> cls) {
		click(checkout, R.id.balance_submit);
		// Waits for the started screen, since the submit may wait on a server reply before it
		// starts anything.
		waitFor("the order", () -> shadowOf(checkout).peekNextStartedActivity() != null);
		return next(checkout, cls);
	}

	/** Buys goods 1 for me, paying with Alipay, which the user cancels: the checkout stays open. */
	BalanceActivity unpaidOrder() throws JSONException {
		login(MOBILE);
		address();
		BalanceActivity bal = buy(1, R.id.buy_to_custom, BalanceActivity.class);
		// Alipay returns unpaid here, because the @After reset leaves PayTask unpaid, so the order
		// stays unpaid.
		AlixPayActivity alipay = submit(bal, AlixPayActivity.class);
		waitFor("Alipay's answer", alipay::isFinishing);
		back(bal, alipay);
		return bal;
	}

	/** My orders, the unpaid tab: taps "去支付" and returns the cashier it opens. */
	PayActivity cashier() {
		OrderAct orders = start(OrderAct.class);
		waitFor("the unpaid order", () -> text(orders).contains("去支付"));
		// The button is found by its text, because the order list builds its rows in code.
		tap(orders.getWindow().getDecorView(), "去支付");
		PayActivity pay = next(orders, PayActivity.class);
		// The cashier is loaded once its payment list shows cash on delivery.
		waitFor("the payment methods", () -> text(pay).contains("货到付款"));
		return pay;
	}

	/** Taps the cashier's payment of this name and pays. */
	void cashierPay(PayActivity pay, String name) {
		Adapter adapter = ((ListView) pay.findViewById(R.id.listview)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Matches by pay_name, so a missing or renamed method fails with the assertion below.
			if (((PAYMENT) adapter.getItem(i)).pay_name.equals(name)) {
				tapRow(pay, R.id.listview, i);
				click(pay, R.id.submit);
				return;
			}
		}
		throw new AssertionError("no payment " + name);
	}
}
