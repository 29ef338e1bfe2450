/*
 * Tests the networking model against a local HTTP server: replies reaching listeners with their
 * sequence numbers, the login round trip on an invalid session, cookies carried between requests,
 * and the time helpers. Each test gets its own server. The handler records every request's Cookie
 * header and sets a new cookie on each reply, and the loggedIn flag decides what /session answers.
 */
package com.braneza.BeeFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.braneza.BeeFramework.Utils.MyTime;
import com.braneza.BeeFramework.Utils.TimeUtil;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.event.Event;
import com.cyveto.yjs.model.Model;
import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.callback.MyCookieManager;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeeFrameworkTest {

	private HttpServer server;
	private String base;
	/**
	 * Holds one entry per request in arrival order, and String.valueOf turns a missing header into
	 * "null". It is guarded by its own lock because the server thread writes it.
	 */
	private final List<String> cookieHeaders = new ArrayList<String>();
	/**
	 * The test thread writes this and the server thread reads it, hence volatile.
	 */
	private volatile boolean loggedIn;
	private final Application app = RuntimeEnvironment.getApplication();

	/** Replies collected by a listener: url, succeed, sequence. */
	private static class Replies implements BusinessResponse {
		final List<Object[]> got = new ArrayList<Object[]>();

		@Override
		public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
			got.add(new Object[] { url, jo.optJSONObject("status").optInt("succeed"), status.getSequence() });
		}
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			synchronized (cookieHeaders) {
				cookieHeaders.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			}
			// Until loggedIn is set, /session answers with error_code -100, the invalid-session
			// reply; every other path succeeds.
			boolean expired = exchange.getRequestURI().getPath().equals("/session") && !loggedIn;
			String body = expired ? "{\"status\":{\"succeed\":0,\"error_code\":-100}}" : "{\"status\":{\"succeed\":1}}";
			// The value counts the requests so far: the first reply sets token=t1 and the second
			// sets token=t2.
			exchange.getResponseHeaders().add("Set-Cookie", "token=t" + cookieHeaders.size() + "; Path=/");
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Polls up to 500 times at 10 ms each, about five seconds, idling the main looper where
	 * replies are delivered. The final assert needs exactly count, so an extra delivery also
	 * fails.
	 */
	private void waitFor(Replies replies, int count) throws InterruptedException {
		for (int i = 0; i < 500 && replies.got.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, replies.got.size());
	}

	@Test
	public void replyReachesEveryListenerWithItsSequence() throws Exception {
		Model model = new Model(app);
		Replies first = new Replies();
		Replies second = new Replies();
		model.addResponseListener(first);
		// Adding first twice must still give one delivery, since waitFor(first, 1) asserts exactly
		// one.
		model.addResponseListener(first);
		model.addResponseListener(second);

		int sequence = model.fetch(false, base + "/goods", null);
		waitFor(first, 1);
		waitFor(second, 1);
		assertEquals(sequence, first.got.get(0)[2]);
		assertEquals(sequence, second.got.get(0)[2]);

		Model other = new Model(app);
		other.addResponseListener(second);
		// A new Model's first fetch gets the next number, so the sequence counter is shared across
		// models.
		assertEquals(sequence + 1, other.fetch(false, base + "/goods", null));
		waitFor(second, 2);
		assertEquals(sequence + 1, second.got.get(1)[2]);
	}

	@Test
	public void invalidSessionOpensLoginAndRetriesOnlyAfterLogin() throws Exception {
		Model model = new Model(app);
		Replies replies = new Replies();
		model.addResponseListener(replies);

		model.fetch(false, base + "/session", null);
		waitFor(replies, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// what 0 means the login was left, so the failed request must not be sent again.
		postLoginResult(0);

		model.fetch(false, base + "/session", null);
		waitFor(replies, 2);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// This is set before the login result so that the retried request gets the success reply.
		loggedIn = true;
		postLoginResult(1);
		waitFor(replies, 3);
		assertEquals(1, replies.got.get(2)[1]);
		// Three requests in all, two fetches and one retry; a retry after what 0 would have made
		// four.
		assertEquals(3, cookieHeaders.size());
	}

	/** Posts the event LoginActivity.finish() posts: what 1 after a login, 0 when left without. */
	private void postLoginResult(int what) {
		Event event = new Event();
		event.fromClass = LoginActivity.class;
		event.what = what;
		EventBus.getDefault().post(event);
	}

	@Test
	public void cookiesSetByAReplyGoWithTheNextRequest() throws Exception {
		Model model = new Model(app);
		Replies replies = new Replies();
		model.addResponseListener(replies);
		model.fetch(false, base + "/a", null);
		waitFor(replies, 1);
		model.fetch(false, base + "/b", null);
		waitFor(replies, 2);

		// The second request carries the cookie the first reply set, and the store then holds t2
		// from the second reply.
		assertTrue(cookieHeaders.get(1), cookieHeaders.get(1).contains("token=t1"));
		boolean saved = false;
		for (Cookie cookie : MyCookieManager.getInstance().getCookieStore().getCookies()) {
			saved |= cookie.getName().equals("token") && cookie.getValue().equals("t2");
		}
		assertTrue(saved);
	}

	@Test
	public void timeLeftAndTimeAgo() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
		long now = MyTime.getCurrentServiceTime();
		// The target is 185430 s ahead (2 days, 3 h, 30 min, 30 s). Only the prefix and the unit
		// are checked, because the seconds may have ticked since now was read.
		String left = TimeUtil.timeLeft(format.format(new Date(now + (2 * 86400 + 3 * 3600 + 30 * 60 + 30) * 1000L)));
		assertTrue(left, left.startsWith("2天3小时30分") && left.endsWith("秒"));
		// A time already past and a string that does not parse both give "".
		assertEquals("", TimeUtil.timeLeft(format.format(new Date(now - 5000))));
		assertEquals("", TimeUtil.timeLeft("明天"));
		// 5 min 1 s ago reads as five minutes ago; the extra second keeps it past the five-minute
		// mark.
		assertEquals("5分钟前", TimeUtil.timeAgo(format.format(new Date(now - 5 * 60000 - 1000))));
	}
}
