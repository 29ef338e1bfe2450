/*
 * Tests the account settings screens: changing the mobile number, setting the e-mail and changing
 * the password. Each setting opens the same child screen with different fields. open(...) keeps
 * tapping a row until the settings have loaded and the child screen starts. Results are checked in
 * the server store and, for the password, in the ended session.
 */
package com.cyveto.yjs.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.FragmentAct;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.activity.ProfileAct;
import com.cyveto.yjs.activity.SettingActivity;
import com.cyveto.yjs.activity.SettingChildActivity;
import com.cyveto.yjs.server.Store;

import org.junit.Test;

public class SettingTest extends ShopTestBase {

	private static final String MOBILE = "13800138002";

	/** The account settings from the personal centre. */
	private FragmentAct settings() {
		login(MOBILE);
		ProfileAct profile = start(ProfileAct.class);
		click(profile, R.id.setting);
		return next(profile, FragmentAct.class);
	}

	/** Taps the row until the settings have loaded and it opens the child screen (a tap before only refetches). */
	private SettingChildActivity open(Activity a, int row) {
		// The tap sits inside the waited condition, so it repeats until a tap finally starts an
		// activity.
		waitFor("the settings", () -> {
			click(a, row);
			return shadowOf(a).peekNextStartedActivity() != null;
		});
		return next(a, SettingChildActivity.class);
	}

	/** A7: changing the mobile number needs the login password, then the code sent to the new number. */
	@Test
	public void changeMobile() {
		SettingChildActivity child = open(settings(), R.id.setting_mobile);
		type(child, R.id.input_2, "13900139002");
		click(child, R.id.submit);
		// The login password field is checked first, before the new number's code.
		assertEquals("请输入登录密码|", toastText());

		type(child, R.id.input_1, "any");
		// The code goes to the new number, so it is read from the server under that number.
		click(child, R.id.verify);
		waitFor("the SMS code", () -> server.lastSmsCode("13900139002") != null);
		type(child, R.id.input_3, server.lastSmsCode("13900139002"));
		click(child, R.id.submit);
		waitFor("the change", child::isFinishing);
		assertEquals("操作成功|", toastText());
		// The user is now found under the new number in the store.
		assertEquals("13900139002", server.store.usersByMobile.get("13900139002").mobile);
	}

	/** A7: the legacy settings screen sets the e-mail; a malformed one is refused. */
	@Test
	public void setEmail() {
		login(MOBILE);
		// Starts the older settings screen directly after login. It uses the same child screen for
		// the e-mail.
		SettingChildActivity child = open(start(SettingActivity.class), R.id.modifyemail);
		type(child, R.id.input_1, "wang@example");
		click(child, R.id.submit);
		// An address without a dot in the domain fails the format check locally.
		assertEquals("邮箱格式不正确|", toastText());

		type(child, R.id.input_1, "wang@example.com");
		click(child, R.id.submit);
		waitFor("the change", child::isFinishing);
		assertEquals("wang@example.com", server.store.usersByMobile.get(MOBILE).email);
	}

	/** A8: a new password that is not confirmed alike is refused; a changed one ends the session. */
	@Test
	public void changePassword() {
		SettingChildActivity child = open(settings(), R.id.loginpass_update);
		type(child, R.id.input_1, "old");
		type(child, R.id.input_2, "secret_1");
		type(child, R.id.input_3, "secret_2");
		click(child, R.id.submit);
		// The confirmation must match the new password. Otherwise nothing is sent.
		assertEquals("两次密码不一致|", toastText());

		type(child, R.id.input_3, "secret_1");
		click(child, R.id.submit);
		waitFor("the change", child::isFinishing);
		// A successful change signs the user out. The uid is cleared and the login screen opens.
		assertEquals("修改密码成功，请重新登录|", toastText());
		assertEquals(Store.oneWay("secret_1"), server.store.usersByMobile.get(MOBILE).password);
		assertEquals("", app.getSharedPreferences("userInfo", 0).getString("uid", ""));
		next(child, LoginActivity.class);
	}
}
