/*
 * Tests measurements for made-to-measure goods. The checkout of goods 3 is refused until
 * measurements exist. The test then fetches the measurement page with the app's cookies, finds its
 * link back to the app and passes that link to the WebView's client as if tapped. Finally the
 * order is placed and its line must carry the saved measurement's id.
 */
package com.cyveto.yjs.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.activity.BalanceActivity;
import com.cyveto.yjs.activity.PayResultActivity;
import com.cyveto.yjs.activity.WebViewActivity;
import com.external.androidquery.callback.MyCookieManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;
import org.junit.Test;

/** P5: measurements for custom-made goods, entered on the h5 page. */
public class MeasureTest extends CheckoutTestBase {

	@Test
	public void measurements() throws Exception {
		login(MOBILE);
		address();
		BalanceActivity bal = buy(3, R.id.buy_to_custom, BalanceActivity.class);
		pay(bal, "货到付款");
		click(bal, R.id.balance_submit);
		// Goods 3 needs measurements, so the submit is refused even with a payment chosen.
		assertTrue(dialogText().contains("请输入量体"));

		click(bal, R.id.measure);
		WebViewActivity web = next(bal, WebViewActivity.class);
		WebView view = web.findViewById(R.id.webview);
		String url = shadowOf(view).getLastLoadedUrl();
		// The measure button opens the h5 body page in a WebView.
		assertTrue(url, url.startsWith(server.url + "/h5/index.php?part=tgoods&do=body"));
		// The page's form, filled in, saves the measurements and links back to the app with them.
		Matcher back = Pattern.compile("href=\"([^\"]*appflag=measure[^\"]*)\"").matcher(get(url + "&height=175&weight=70"));
		assertTrue(back.find());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				server.url + "/h5/index.php" + back.group(1).replace("&amp;", "&"));
		waitFor("the measured line", () -> text(bal).contains("查看量体"));

		submit(bal, PayResultActivity.class);
		// The order line's liangti must equal the id of the measurement saved through the page.
		assertEquals(user().measures.get(0).optInt("id"), server.store.orders.get(0).lines.get(0).optInt("liangti"));
	}

	/** The page as the WebView fetches it, with the app's cookies. */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Sends each cookie from the app's store, so the server sees the logged-in user as it
		// would for the WebView.
		for (Cookie cookie : MyCookieManager.getInstance().getCookieStore().getCookies()) {
			c.addRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
		}
		// Reads the whole reply and decodes it as UTF-8.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
