/*
 * Covers the wardrobe, the goods a user owns, on the Me tab and on the older wardrobe screen.
 * wardrobe() seeds two entries in the user's cup list and opens the tab; it must run before the
 * other helpers, which use the user and main fields it sets. open(...) and choose(...) go from a
 * grid item to its detail and through the quantity dialog to the web page the app loads. The
 * refresh tests check that pull to refresh starts and stops, including when the server refuses
 * because the session has ended.
 */
package com.cyveto.yjs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.cyveto.yjs.EcmobileApp;
import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.activity.MeAct;
import com.cyveto.yjs.activity.MeGoodsDetailAct;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.model.Model;
import com.cyveto.yjs.model.ProtocolConst;
import com.cyveto.yjs.server.Store.User;
import com.external.maxwin.view.XListView;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WardrobeTest extends ShopTestBase {

	private static final String MOBILE = "13800138003";
	/**
	 * Set by wardrobe(). Tests change this record to alter what the server returns.
	 */
	private User user;
	private EcmobileMainActivity main;

	/** Logs in with two shirts (size M) and the presale coat in the wardrobe, and opens the Me tab. */
	private void wardrobe() throws Exception {
		login(MOBILE);
		user = server.store.usersByMobile.get(MOBILE);
		long now = System.currentTimeMillis();
		// The entries' keys are unquoted, which the JSON parser accepts. number 2 with attr_id 102
		// gives the two size-M shirts.
		user.cup.add(new JSONObject("{goods_id:1,attr_id:102,number:2,price:199,order_sn:S1}").put("time", now));
		user.cup.add(new JSONObject("{goods_id:5,attr_id:501,number:1,price:899,order_sn:S2}").put("time", now));
		main = start(EcmobileMainActivity.class);
		click(main, R.id.four);
		// The coat's price is the last thing to appear, so the whole grid has loaded.
		waitFor("the wardrobe", () -> text(main).contains("￥899.00"));
	}

	/** Taps the goods in the grid and waits for its detail; then taps a button and picks 2 pieces (or 1) in the dialog. */
	private MeGoodsDetailAct open(String price, String name) {
		// Earlier starts are dropped, so next(...) takes the detail opened by this tap.
		shadowOf(main).clearNextStartedActivities();
		tap(main.getWindow().getDecorView(), price);
		MeGoodsDetailAct detail = next(main, MeGoodsDetailAct.class);
		waitFor("the detail", () -> text(detail).contains(name));
		return detail;
	}

	/**
	 * Returns the URL that the web screen was asked to load after the quantity dialog was
	 * submitted.
	 */
	private String choose(MeGoodsDetailAct detail, int button, boolean two) {
		click(detail, button);
		if (two) {
			// One plus click raises the quantity from the default 1 to 2.
			shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.me_select_plus);
		}
		shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.me_select_submit);
		WebViewActivity web = next(detail, WebViewActivity.class);
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** A9: presale goods can't be picked up yet; the shirts can, through the pick-up page. */
	@Test
	public void pickUp() throws Exception {
		wardrobe();
		MeGoodsDetailAct coat = open("￥899.00", "羊绒大衣");
		// The detail shows a minimum pick-up quantity for the presale item.
		assertTrue(text(coat).contains("起可提货"));
		click(coat, R.id.to_out);
		assertTrue(dialogText().contains("该商品为预售阶段，暂不能提货！"));
		// Closing the coat's detail keeps it from lingering while the shirt is opened from the
		// main screen.
		coat.finish();

		MeGoodsDetailAct shirt = open("￥199.00", "免烫商务衬衫");
		String url = choose(shirt, R.id.to_out, true);
		// The pick-up URL carries the goods id, attribute id and the chosen number.
		assertEquals(server.url + "/h5/index.php?part=tgoods&goods_id=1&attr_id=102&number=2", url);
		assertTrue(webPage(url).contains("免烫商务衬衫 M x2"));
	}

	/** A9: sharing and cashing out the shirts; the cash-out page pays their price into the wallet. */
	@Test
	public void shareAndCashOut() throws Exception {
		wardrobe();
		MeGoodsDetailAct shirt = open("￥199.00", "免烫商务衬衫");
		// Sharing encodes the goods id, user id and attribute id in one code.
		assertEquals(server.url + "/h5/index.php?part=share&code=YJS1code@code1code@code102", choose(shirt, R.id.to_share, false));
		assertTrue(webPage(server.url + "/h5/index.php?part=share&code=YJS1code@code1code@code102").contains("分享"));

		assertEquals(View.VISIBLE, shirt.findViewById(R.id.to_money).getVisibility());
		String url = choose(shirt, R.id.to_money, false);
		assertEquals(server.url + "/h5/index.php?part=tmoney&code=YJS1@@@1@@@102", url);
		// The page only pays out when confirm=1 is added. The shirt's price goes into the wallet.
		assertTrue(webPage(url + "&confirm=1").contains("￥199.00已存入钱包"));
		assertEquals(199, user.balance, 0.001);
		// Cashing out one shirt lowers the entry from 2 pieces to 1.
		assertEquals(1, user.cup.get(0).optInt("number"));
	}

	/** A9: the legacy wardrobe screen's pull to refresh stops when the server refuses it (session gone). */
	@Test
	public void refreshRefused() throws Exception {
		wardrobe();
		MeAct me = start(MeAct.class);
		waitFor("the wardrobe", () -> text(me).contains("￥899.00"));
		((EcmobileApp) app).logout();
		XListView list = me.findViewById(R.id.listview);
		View header = list.getAdapter().getView(0, null, list); // the list's pull-to-refresh header
		shadowOf(me).clearNextStartedActivities();
		// The header shows the refreshing text at once. The refusal then opens the login screen
		// and resets the header to its idle text.
		pull(list);
		assertTrue(text(header).startsWith("正在刷新...|"));
		waitFor("the refusal", () -> shadowOf(me).peekNextStartedActivity() != null);
		next(me, LoginActivity.class);
		assertTrue(text(header).startsWith("下拉刷新|"));
	}

	/** In list mode a refresh shows the wardrobe as it is now; one the server refuses (the session ended) still stops the pull. */
	@Test
	public void refreshListMode() throws Exception {
		wardrobe();
		// The back icon switches the Me tab's wardrobe from the grid to the list.
		click(main, R.id.top_view_back);
		XListView list = main.findViewById(R.id.listview);
		View header = list.getAdapter().getView(0, null, list);
		// The store is changed before the pull, so a list showing one shirt proves the refresh
		// fetched fresh data.
		user.cup.get(0).put("number", 1);
		pull(list);
		waitFor("one shirt left", () -> text(list).contains("免烫商务衬衫|售价：|￥199.00|变现价：|￥199.00|"));

		Model model = new Model(main);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("new_password", "secret_1");
		// Changing the password through the app's Model ends the session, so the next pull is
		// refused.
		reply(model, ProtocolConst.SETTING_MODIFYPASSWORD, () -> model.fetch(false, ProtocolConst.SETTING_MODIFYPASSWORD, params, false));
		shadowOf(main).clearNextStartedActivities();
		pull(list);
		assertTrue(text(header).contains("正在刷新..."));
		waitFor("the refusal", () -> shadowOf(main).peekNextStartedActivity() != null);
		// Even a refused refresh returns the header to its idle text.
		assertTrue(text(header).contains("下拉刷新"));
	}
}
