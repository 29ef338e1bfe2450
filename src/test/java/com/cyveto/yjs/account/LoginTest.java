/*
 * Covers the newer SMS-code login reached from the main screen's Me tab. It goes from a bad number
 * to a wrong code to a good code. After success it checks that the uid, the in-memory SESSION and
 * the stored cookie all agree with the server's user and session id.
 */
package com.cyveto.yjs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.protocol.SESSION;

import org.junit.Test;

public class LoginTest extends ShopTestBase {

	/** A1: the Me tab asks for a login; a bad number and a wrong code are refused, then the SMS code logs in. */
	@Test
	public void loginBySmsCode() {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		// Activities started while the main screen set up are dropped, so next(...) finds the
		// login screen opened by the tab.
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.four);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_un, "1380013");
		click(login, R.id.code);
		// A seven-digit number fails the phone-number check locally, so no code is sent.
		assertEquals("请输入正确的手机号码|确定|", dialogText());

		type(login, R.id.login_un, "13800138000");
		click(login, R.id.code);
		// The test first waits for the server to record a code, then for the dialog, so the code
		// read later is not null.
		waitFor("the SMS code", () -> server.lastSmsCode("13800138000") != null);
		waitFor("the sent message", () -> dialogText().startsWith("发送成功"));
		type(login, R.id.login_pw, "x");
		click(login, R.id.submit);
		// The wrong code is sent to the server and refused there. The login screen stays open for
		// a second try.
		waitFor("the refusal", () -> dialogText().startsWith("验证码错误"));

		type(login, R.id.login_pw, server.lastSmsCode("13800138000"));
		click(login, R.id.submit);
		waitFor("the login", login::isFinishing);
		String uid = String.valueOf(server.store.usersByMobile.get("13800138000").id);
		assertEquals(uid, app.getSharedPreferences("userInfo", 0).getString("uid", ""));
		assertEquals(uid, SESSION.getInstance().uid);
		String sid = app.getSharedPreferences("userInfo", 0).getString("sid", "");
		// The session id saved in preferences must also appear as ECS_ID in the saved cookie
		// string, so later requests carry the same session.
		assertTrue(app.getSharedPreferences("cookie", 0).getString("cookie_cookies", "").contains("ECS_ID=" + sid));
	}
}
