/*
 * Tests three system features through the screens and the test server. The update check compares
 * the server's version settings with the app's. The session test shows a request and the WebView
 * both reaching the user through the cookies the login set. The cart test seeds the store's cart
 * with an expiry and watches the countdown text. Each step waits for the server's reply before
 * checking.
 */
package com.cyveto.yjs.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.FragmentAct;
import com.cyveto.yjs.activity.LeaveWordActivity;
import com.cyveto.yjs.activity.ShoppingCartActivity;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.config.Config;
import com.cyveto.yjs.fragment.ProfileSettingFragment;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.server.Store;

import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Checking for an update (Y1), the session cookies shared by requests and web pages (Y2), the cart clock (Y3). */
public class SystemTest extends ShopTestBase {

	private static final String MOBILE = "13800000001";

	@Test
	public void checkUpdate() throws Exception {
		login(MOBILE);
		FragmentAct settings = start(FragmentAct.class,
				new Intent(app, FragmentAct.class).putExtra("classname", ProfileSettingFragment.class.getName()));
		click(settings, R.id.setting_update);
		waitFor("the answer", () -> dialogText().contains("当前已是最新版本"));

		// Raising the server's version to 1.1.0 with version code 2 makes the same button offer a
		// download. Its positive answer opens the apk address.
		server.store.settings.put("version", "1.1.0").put("version_code", 2);
		click(settings, R.id.setting_update);
		waitFor("the offer", () -> dialogText().contains("发现新版本 1.1.0，是否下载？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bee_dialog_positive).performClick();
		assertEquals(server.url + "/download/yjs.apk", shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void sessionCookies() throws Exception {
		login(MOBILE);
		Store.User user = server.store.usersByMobile.get(MOBILE);
		String sid = SESSION.getInstance().sid;
		SESSION.getInstance().sid = ""; // only the cookie the login set can name the user now
		LeaveWordActivity leave = start(LeaveWordActivity.class);
		type(leave, R.id.title, "发票");
		type(leave, R.id.content, "能开发票吗？");
		click(leave, R.id.top_right_text);
		waitFor("the message saved", () -> user.leavewords.size() == 1);
		// The sid is restored so the cookie check below compares against the real one.
		SESSION.getInstance().sid = sid;

		String page = Config.URL_PROFILE_MESSAGE;
		WebViewActivity web = start(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("weburl", page));
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// The WebView's cookie store must hold both the session id and the user id for the page's
		// address.
		String cookies = CookieManager.getInstance().getCookie(page);
		assertTrue(cookies, cookies.contains("ECS_ID=" + sid) && cookies.contains("login=" + user.id));
		// The page is fetched directly with those cookies, and the server counts the one message
		// left above.
		URLConnection c = new URL(page).openConnection();
		c.setRequestProperty("Cookie", cookies);
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("您有1条留言"));
		}
	}

	@Test
	public void cartClock() throws Exception {
		login(MOBILE);
		Store.User user = server.store.usersByMobile.get(MOBILE);
		user.cart.add(new JSONObject().put("rec_id", 1).put("goods_id", 2).put("attr_id", 201).put("number", 1));
		// 600000 ms is ten minutes, so the clock first reads 09:5x once a few seconds have passed.
		user.cartExpiry = System.currentTimeMillis() + 600000;
		ShoppingCartActivity cart = start(ShoppingCartActivity.class);
		TextView clock = cart.findViewById(R.id.shopping_cart_time);
		waitFor("the clock", () -> clock.getText().toString().matches("请在 09:5\\d 内结算，超时购物车将被清空"));
		String first = clock.getText().toString();
		// A change in the text shows the clock ticks on its own.
		waitFor("a tick", () -> !clock.getText().toString().equals(first));
	}
}
