/*
 * Exercises the Find tab. A coupon claim made while logged out sends the user to the SMS login,
 * after which the coupon list reloads for the new user and a second claim succeeds. The community
 * item opens a WebView on the server's forum page, and the page is fetched to check its content.
 */
package com.cyveto.yjs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.CouponAct;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The Find tab: claiming a coupon (W7) and the community's web page (T2). */
@Config(qualifiers = "h1200dp")
public class FindTabTest extends ShopTestBase {

	@Test
	public void claimCoupon() {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		click(main, R.id.five);
		click(main, R.id.item_3);
		CouponAct coupons = next(main, CouponAct.class);
		waitFor("the coupons", () -> text(coupons).contains("满500减50|全场通用|"));
		// The first 领取 tap is made while logged out, so it opens login instead of claiming.
		tap(coupons.getWindow().getDecorView(), "领取");
		LoginActivity login = next(coupons, LoginActivity.class);
		type(login, R.id.login_un, "13800000002");
		click(login, R.id.code);
		waitFor("the SMS code", () -> server.lastSmsCode("13800000002") != null);
		type(login, R.id.login_pw, server.lastSmsCode("13800000002"));
		click(login, R.id.submit);
		// text() joins fields with |, so the regex matches one coupon row; the new user's list
		// shows a 新人红包 ready to use.
		waitFor("the list for the new user", () -> text(coupons).matches(".*新人红包\\|全场通用\\|有效期[^|]*\\|去使用.*"));

		tap(coupons.getWindow().getDecorView(), "领取");
		waitFor("the claim", () -> toastText().contains("领取成功"));
		// The claimed coupon is stored as the user's second bonus, after the 新人红包 the new account
		// already has, and it has type_id 2.
		assertEquals(2, server.store.usersByMobile.get("13800000002").bonuses.get(1).optInt("type_id"));
		waitFor("the list again", () -> text(coupons).matches(".*满500减50\\|全场通用\\|有效期[^|]*\\|去使用.*"));
	}

	@Test
	public void communityPage() throws Exception {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		click(main, R.id.five);
		click(main, R.id.item_4);
		WebViewActivity web = next(main, WebViewActivity.class);
		// The WebView is loaded by URL, so the URL is read from its shadow and then fetched
		// directly to check the page.
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(server.url + "/bbs/index.php", url);
		assertTrue(webPage(url).contains("商城社区"));
	}
}
