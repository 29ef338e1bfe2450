/*
 * Drives the older, intent-started login screen through registration, password sign-in, password
 * recovery and third-party sign-in against the in-process test server. Each test types into
 * fields, clicks buttons and waits on dialogs, toasts or finishing screens, then checks the
 * server's user store and the "userInfo" preferences. Screens opened for a result are followed
 * with next(...), and their results are fed back by hand with receiveResult so the login screen
 * reacts as it would on a device. SMS codes are read from the server rather than guessed.
 */
package com.cyveto.yjs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.GetBackPasswordActivity;
import com.cyveto.yjs.activity.LoginActivityOld;
import com.cyveto.yjs.activity.RegisterActivity;
import com.cyveto.yjs.activity.ThirdpartyLoginActivity;
import com.cyveto.yjs.server.Store;
import com.cyveto.yjs.server.Store.User;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A2: the legacy login screen (started by intent), registration, password recovery and third-party login. */
public class LegacyLoginTest extends ShopTestBase {

	/**
	 * Each test class uses its own number, so users created here do not clash with other classes
	 * that share the store.
	 */
	private static final String MOBILE = "13800138005";

	/**
	 * Reads the signed-in user id that the app stores in preferences. It gives "" when no one is
	 * signed in, which the tests use as the signed-out state.
	 */
	private String uid() {
		return app.getSharedPreferences("userInfo", 0).getString("uid", "");
	}

	@Test
	public void registerAndPasswordLogin() {
		// The empty login is refused locally, before any request is made.
		LoginActivityOld old = start(LoginActivityOld.class);
		assertFalse(keepsVolumeKey(old));
		click(old, R.id.login_login);
		assertEquals("用户名不能为空|", toastText());
		click(old, R.id.login_register);
		// The request intent is peeked before next(...) takes the started activity, so the same
		// intent can be handed back through receiveResult later.
		Intent intent = shadowOf(old).peekNextStartedActivityForResult().intent;
		RegisterActivity reg = next(old, RegisterActivity.class);
		type(reg, R.id.register_mobile, MOBILE);
		click(reg, R.id.register_getcode);
		// The code field is filled only after the send confirmation shows, so the server has a
		// code recorded for this number by then.
		waitFor("the SMS code", () -> dialogText().contains("发送成功"));
		type(reg, R.id.register_code, server.lastSmsCode(MOBILE));
		type(reg, R.id.register_password, "secret_1");
		type(reg, R.id.register_confirm, "secret_2");
		click(reg, R.id.register_submit);
		// Mismatched passwords are refused in the form, and no account is created yet.
		assertTrue(dialogText().contains("两次密码不一致"));

		type(reg, R.id.register_confirm, "secret_1");
		click(reg, R.id.register_submit);
		// A successful registration signs the user in and closes the form. The checks below read
		// the stored hash and the persisted uid.
		waitFor("the sign-in", reg::isFinishing);
		User user = server.store.usersByMobile.get(MOBILE);
		assertEquals(Store.oneWay("secret_1"), user.password);
		assertEquals(String.valueOf(user.id), uid());
		// Handing the registration result back to the login screen makes it finish too, as it
		// would after a real sign-up.
		shadowOf(old).receiveResult(intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertTrue(old.isFinishing());

		// Clearing the preferences signs the user out, so the second login screen starts with no
		// uid and must set it again.
		app.getSharedPreferences("userInfo", 0).edit().clear().commit();
		LoginActivityOld again = start(LoginActivityOld.class);
		type(again, R.id.login_name, MOBILE);
		type(again, R.id.login_password, "secret_1");
		click(again, R.id.login_login);
		waitFor("the sign-in", again::isFinishing);
		assertEquals(String.valueOf(user.id), uid());
	}

	@Test
	public void recoverPassword() {
		// login(MOBILE) makes sure the account exists for the recovery flow, which works on an
		// existing user.
		login(MOBILE);
		LoginActivityOld old = start(LoginActivityOld.class);
		click(old, R.id.getback_password);
		GetBackPasswordActivity back = next(old, GetBackPasswordActivity.class);
		click(back, R.id.submit);
		assertEquals("请输入用户名|", toastText());
		type(back, R.id.input, MOBILE);
		click(back, R.id.submit);
		// The send message shows the number masked to its first three and last four digits.
		waitFor("the code sent", () -> dialogText().contains("验证码已发送至该用户名所绑定的138****8005手机中"));
		type(back, R.id.input, server.lastSmsCode(MOBILE));
		click(back, R.id.submit);
		// The same submit button moves the form from the code step to the new-password step. The
		// test waits for the second panel before typing into it.
		waitFor("the last step", () -> back.findViewById(R.id.two_view).getVisibility() == View.VISIBLE);
		type(back, R.id.newpassword, "abc_123");
		type(back, R.id.confirmpassword, "abc_124");
		click(back, R.id.submit);
		assertEquals("两次密码不一致|", toastText());

		type(back, R.id.confirmpassword, "abc_123");
		click(back, R.id.submit);
		waitFor("the change", () -> dialogText().contains("修改密码成功"));
		// The positive button on the success dialog closes the recovery screen.
		shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.bee_dialog_positive);
		waitFor("the screen to close", back::isFinishing);
		// Only the one-way hash of the new password is stored, so the check compares hashes.
		assertEquals(Store.oneWay("abc_123"), server.store.usersByMobile.get(MOBILE).password);
	}

	/** The stand-in WebView runs no page: the test loads the provider's pages and hands the callback's body to the page script's interface. */
	@Test
	public void thirdpartyLogin() throws Exception {
		LoginActivityOld old = start(LoginActivityOld.class);
		click(old, R.id.thirdparty_qqlogin);
		// As in the registration test, the intent is captured first so the result can be fed back
		// at the end.
		Intent intent = shadowOf(old).peekNextStartedActivityForResult().intent;
		ThirdpartyLoginActivity qq = next(old, ThirdpartyLoginActivity.class);
		WebView web = (WebView) qq.findViewById(R.id.webview);
		String page = webPage(shadowOf(web).getLastLoadedUrl());
		assertEquals(server.url + "/connect/qq/index.php?displaytype=mobile", shadowOf(web).getLastLoadedUrl());
		// (?s) lets .* cross line breaks, so the whole page collapses to the first href that
		// contains callback.php. For example, a link href="/connect/qq/callback.php?openid=abc"
		// becomes server.url + "/connect/qq/callback.php?openid=abc".
		String callback = server.url + page.replaceAll("(?s).*href=\"([^\"]*callback.php[^\"]*)\".*", "$1");
		// Keeps only what lies between <body> and </body>. That is the text the page script would
		// pass to the app.
		String body = webPage(callback).replaceAll("(?s).*<body>(.*)</body>.*", "$1");

		// The page is reported as finished before its content is delivered, in the same order a
		// real load would follow.
		shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		Object js = shadowOf(web).getJavascriptInterface("webcontent");
		// The interface object is held only as Object, so its method is found and called by
		// reflection.
		Method onWebContent = js.getClass().getMethod("onWebContent", String.class);
		onWebContent.setAccessible(true);
		onWebContent.invoke(js, body);
		assertTrue(qq.isFinishing());
		assertTrue(uid().length() > 0);
		// The new account is keyed by "qq:" plus everything after "openid=" in the callback URL.
		// With "openid=abc" the key is "qq:abc", and the generated name starts with "qq".
		assertTrue(server.store.usersByMobile.get("qq:" + callback.replaceAll(".*openid=", "")).name.startsWith("qq"));
		// Result code 1 is what makes the older login screen close after a third-party sign-in.
		shadowOf(old).receiveResult(intent, 1, null);
		assertTrue(old.isFinishing());
	}
}
