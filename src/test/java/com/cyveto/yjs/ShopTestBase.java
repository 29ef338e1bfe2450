package com.cyveto.yjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.server.ShopServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: a fresh stand-in shop server for each test, and the few moves a user
 * makes (start a screen, type, tap, wait for the reply, read what shows).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

	protected ShopServer server;
	protected Application app;

	@Before
	public void startServer() {
		server = ShopServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (where the replies arrive) until the condition holds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the screen that the given one opened last, checking that it is of that class. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text a view and its children show, one string. */
	protected static String text(View v) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(text(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	protected static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	/** What the last dialog says, or "" when none is showing. */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView());
	}

	/** What the last toast says. */
	protected static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? "" : t.getView() != null ? text(t.getView()) : ShadowToast.getTextOfLatestToast();
	}

	/** Logs in as the app does: the login screen, the mobile number and the SMS code sent to it. */
	protected void login(String mobile) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_un, mobile);
		click(login, R.id.code);
		waitFor("the SMS code", () -> server.lastSmsCode(mobile) != null);
		type(login, R.id.login_pw, server.lastSmsCode(mobile));
		click(login, R.id.submit);
		waitFor("the login", login::isFinishing);
	}
}
