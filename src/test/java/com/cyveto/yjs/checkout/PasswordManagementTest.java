/*
 * Drives the password screen opened from the profile through several steps: it sets and then
 * changes the cabinet password, pays an order with the changed one, changes the login password,
 * and finally uses that password to bind a new mobile in settings. Every form first goes through
 * code(), which waits for the bound number, requests an SMS code and types the code the test
 * server recorded; change() then fills the old, new and confirm fields and submits them. The same
 * FragmentAct screen and the same stored user carry through all the steps, so their order matters.
 */
package com.cyveto.yjs.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.BalanceActivity;
import com.cyveto.yjs.activity.FragmentAct;
import com.cyveto.yjs.activity.InputPasswordActivity;
import com.cyveto.yjs.activity.ProfileAct;
import com.cyveto.yjs.activity.SettingChildActivity;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.server.Store;

import org.junit.Test;

/** 密码管理 in the personal centre: its cabinet password pays at checkout, its login password binds a mobile. */
public class PasswordManagementTest extends CheckoutTestBase {

	/** Asks for the code on the form showing, which goes to the account's number, and types it in. */
	private void code(FragmentAct screen) {
		// The code is requested only once the form shows the account's number, so the SMS goes to
		// that number.
		waitFor("the bound number", () -> MOBILE.equals(((TextView) screen.findViewById(R.id.mobile)).getText().toString()));
		click(screen, R.id.getcode);
		// The button turning disabled marks that the send went through, so lastSmsCode already
		// holds the new code on the next line.
		waitFor("the code sent", () -> !screen.findViewById(R.id.getcode).isEnabled());
		type(screen, R.id.code, server.lastSmsCode(MOBILE));
	}

	/** Fills the change form with the old password and the new one twice, and submits it. */
	private void change(FragmentAct screen, String old, String changed) {
		type(screen, R.id.pass_old, old);
		type(screen, R.id.pass_new, changed);
		type(screen, R.id.pass_new_confirm, changed);
		click(screen, R.id.submit);
	}

	@Test
	public void setAndChangePasswordsThenUseThem() {
		login(MOBILE);
		// Stored through Store.oneWay so that secret_1, typed later as the old login password,
		// matches.
		user().password = Store.oneWay("secret_1");
		// Credits the account through the test server's admin command before the checkout that
		// follows.
		server.admin("credit", user().id + ":200");
		ProfileAct profile = start(ProfileAct.class);
		click(profile, R.id.password);
		FragmentAct screen = next(profile, FragmentAct.class);
		waitFor("密码管理", () -> text(screen).contains("修改登录密码"));
		click(screen, R.id.cuppass_set);
		code(screen);
		type(screen, R.id.password, "cup_123");
		type(screen, R.id.password_confirm, "cup_123");
		click(screen, R.id.submit);
		// The option's label switching to the change wording shows that the cabinet password now
		// exists.
		waitFor("the cabinet password", () -> text(screen).contains("修改柜密码"));
		assertTrue(toastText().contains("设置密码成功"));

		click(screen, R.id.cuppass_update);
		code(screen);
		// A wrong old password goes first, so the refusal is checked on the same form before the
		// real change.
		change(screen, "cup_000", "cup_456");
		waitFor("the refusal", () -> toastText().contains("原密码错误"));
		change(screen, "cup_123", "cup_456");
		// The old-password field leaving the screen shows that the form closed after success.
		waitFor("the changed password", () -> toastText().contains("修改密码成功") && screen.findViewById(R.id.pass_old) == null);

		// Buys two items into the cabinet; the checkout then asks for the cabinet password changed
		// just above.
		BalanceActivity bal = buy(2, R.id.buy_to_cup, BalanceActivity.class);
		InputPasswordActivity password = submit(bal, InputPasswordActivity.class);
		assertFalse(keepsVolumeKey(password));
		type(password, R.id.password, "cup_456");
		click(password, R.id.submit);
		back(bal, password);
		// The order is settled once checkout, back from the password screen, starts its next
		// screen.
		waitFor("the order", () -> shadowOf(bal).peekNextStartedActivity() != null);
		next(bal, WebViewActivity.class);
		assertEquals("finished", server.store.orders.get(0).state);

		click(screen, R.id.loginpass_update);
		code(screen);
		change(screen, "secret_1", "secret_2");
		waitFor("the login password", () -> toastText().contains("修改密码成功") && screen.findViewById(R.id.pass_old) == null);

		click(profile, R.id.setting);
		FragmentAct settings = next(profile, FragmentAct.class);
		// The click is repeated inside the wait, so it is retried until the settings item starts
		// an activity.
		waitFor("the settings", () -> {
			click(settings, R.id.setting_mobile);
			return shadowOf(settings).peekNextStartedActivity() != null;
		});
		SettingChildActivity bind = next(settings, SettingChildActivity.class);
		// input_1 takes the login password changed above, together with the new number in input_2.
		type(bind, R.id.input_1, "secret_2");
		type(bind, R.id.input_2, "13900139005");
		click(bind, R.id.verify);
		waitFor("the SMS code", () -> server.lastSmsCode("13900139005") != null);
		type(bind, R.id.input_3, server.lastSmsCode("13900139005"));
		click(bind, R.id.submit);
		waitFor("the new number", bind::isFinishing);
		// The store's index by mobile holds the new number once the bind has succeeded.
		assertEquals("13900139005", server.store.usersByMobile.get("13900139005").mobile);
	}
}
