/*
 * Gives the job tests one scaffold. startServer and stopServer wrap each test. The helpers act on
 * screens the way a user does, then run the main looper so that replies and posted work land
 * before the test looks. Every screen is built through screen, which records it for the teardown,
 * and the view helpers read only visible views.
 */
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.ShoppingCartModel;
import com.cyveto.yjs.server.ShopServer;
import com.external.androidquery.callback.MyCookieManager;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: a fresh stand-in shop server for each test, and the few moves a user
 * makes (start a screen, type, tap, wait for the reply, read what shows). Each test ends as the app
 * would in a new process: its screens closed, so none of them hears the next test's events, no
 * login still awaited (as when the login screen is left), and the app's one cart empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

	protected ShopServer server;
	protected Application app;
	/**
	 * Kept in creation order; the teardown closes them from last to first.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() {
		server = ShopServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		// Closing newest first takes a screen down before the one that opened it.
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).close();
		}
		// Posted with what left unset, like postLoginResult(0) in the framework tests, so nothing
		// waiting on a login carries into the next test.
		Event loginLeft = new Event();
		loginLeft.fromClass = LoginActivity.class;
		EventBus.getDefault().post(loginLeft);
		new ShoppingCartModel(app);
		// The server stops last, once no screen is left to call it.
		server.stop();
	}

	/** Runs the main looper (where the replies arrive) until the condition holds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		// Waits ten seconds at most. The looper is idled before each check, so a condition met by
		// work already queued returns without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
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
		// setup runs the screen through create, start and resume, so its views exist when this
		// returns.
		return screen(cls, intent).setup().get();
	}

	/** A screen to drive through its life cycle; it is closed when the test ends. */
	protected <T extends Activity> ActivityController<T> screen(Class<T> cls, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent);
		screens.add(screen);
		return screen;
	}

	/** Starts the screen that the given one opened last, checking that it is of that class. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so a second call sees the one
		// after it.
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
		// Idling lets whatever the click posted run before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text a view and its children show, one string. */
	protected static String text(View v) {
		// Invisible and gone views add nothing, and neither do their children.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			// Each text is followed by '|', so a row showing "A" and "B" gives "A|B|"; buttons and
			// edit fields count as TextViews.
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

	/** Taps the view that shows the text: the nearest one with a click listener, or its list row. */
	protected static void tap(View root, String shown) {
		View v = shows(root, shown);
		assertNotNull("nothing shows " + shown, v);
		// Walks from the found view up to the root; if neither a listener nor a list row turns up,
		// nothing is tapped.
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			// A list row has no click listener of its own, so the tap goes to the list as an item
			// click at that row's position.
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View shows(View v, String shown) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The text is stripped before an exact compare, so surrounding spaces and line breaks do
		// not matter, and the first match in depth-first order wins.
		if (v instanceof TextView && shown.equals(((TextView) v).getText().toString().strip())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shows(((ViewGroup) v).getChildAt(i), shown);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The page at url as the WebView fetches it, with the app's cookies (the session among them). */
	protected static String webPage(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		for (org.apache.http.cookie.Cookie cookie : MyCookieManager.getInstance().getCookieStore().getCookies()) {
			// Sends one Cookie header per stored cookie, so the server sees the same session as
			// the app's own requests.
			c.addRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
		}
		// A reply with an error status throws here instead of returning a page.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Pulls the list down past its header and lets go, as a user does to refresh it. */
	protected static void pull(ListView list) {
		list.setSelection(0); // the pull starts with the list's top, its refresh header, in view
		shadowOf(Looper.getMainLooper()).idle();
		// Each move's event time is t plus the y it reaches, so the gesture spans about one
		// second.
		long t = System.currentTimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves from y 60 to 960 in steps of 50, which is 19 moves, before the release at 1000.
		for (int y = 60; y <= 1000; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** Whether the screen keeps a press of the volume key to itself instead of leaving it to the system. */
	protected static boolean keepsVolumeKey(Activity a) {
		// onKeyDown returns true when the screen consumes the key.
		return a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	}

	/** Destroys the screen and checks that its view's text (a countdown) no longer changes. */
	protected static void assertStillAfterDestroy(ActivityController<?> screen, TextView v) throws InterruptedException {
		// Destroy runs after pause and stop, in the order the system uses.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = v.getText().toString();
		// 1.5 s is longer than one tick of a countdown that shows seconds, so a timer still
		// running would have changed the text.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, v.getText().toString());
	}

	/** What the last dialog says, or "" when none is showing. */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog counts: once it is dismissed this gives "", even if an older
		// dialog still shows.
		return d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView());
	}

	/** What the last toast says. */
	protected static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		// A toast with its own view is read through text(View), and a plain one through
		// Robolectric's stored text.
		return t == null ? "" : t.getView() != null ? text(t.getView()) : ShadowToast.getTextOfLatestToast();
	}

	/** Logs in as the app does: the login screen, the mobile number and the SMS code sent to it. */
	protected void login(String mobile) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_un, mobile);
		click(login, R.id.code);
		// Typing the code before the send-success dialog appears would race the request.
		waitFor("the SMS code", () -> dialogText().contains("发送成功"));
		// lastSmsCode gives what the server sent to that number, so the test needs no real SMS.
		type(login, R.id.login_pw, server.lastSmsCode(mobile));
		click(login, R.id.submit);
		// The login screen finishes itself once the login reply is handled.
		waitFor("the login", login::isFinishing);
	}

	/** Runs a model call, then the looper until the model tells its listeners of a reply from path; returns it. */
	protected JSONObject reply(BaseModel model, String path, Runnable call) {
		JSONObject[] got = new JSONObject[1];
		// Keeps only the first reply whose url ends with path; later replies and other paths leave
		// got[0] as it is. The one-element array lets the lambda write a result.
		BusinessResponse ear = (url, jo, status) -> got[0] = got[0] == null && url.endsWith(path) ? jo : got[0];
		model.addResponseListener(ear);
		call.run();
		waitFor("the reply of " + path, () -> got[0] != null);
		// Removed so that it does not hear later calls on the same model.
		model.removeResponseListener(ear);
		return got[0];
	}
}
