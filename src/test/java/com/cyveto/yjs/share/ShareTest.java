/*
 * Tests sharing end to end. A share button opens a dialog of targets, and each target starts
 * another screen, an SMS or chooser intent, or a platform call whose result comes back as a toast,
 * a dialog or a new intent. The tests read these through Robolectric's shadows: the next started
 * activity, the latest dialog and the latest toast. Sharing needs a login first, and the gift
 * share needs a link that only the server's page carries.
 */
package com.cyveto.yjs.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.activity.PayResultActivity;
import com.cyveto.yjs.activity.Share_WXAct;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.module.TopicCheckCode;
import com.cyveto.yjs.wxapi.WXEntryActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog and its targets (H1), a gift share from a web page (H2), WeChat's callbacks (H3). */
public class ShareTest extends ShopTestBase {

	private static final String MOBILE = "13800000001";

	/** Taps a target in the share dialog that is showing. */
	private static void target(int id) {
		// Clears earlier toasts so a later wait for a toast matches only what this tap produces.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void shareDialog() {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		click(main, R.id.top_view_right_iv);
		// Before login, the share button opens the login screen instead of the dialog.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login(MOBILE);

		click(main, R.id.top_view_right_iv);
		target(R.id.share_sina);
		// The Weibo screen is built from the intent the main screen started, then set up by hand.
		ActivityController<SinaWeiboActivity> sina = screen(SinaWeiboActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		waitFor("the Weibo post", () -> shadowOf(sina.get()).peekNextStartedActivity() != null);
		// The intent that screen started is delivered back to it through newIntent, and only then
		// does the reward dialog appear.
		sina.newIntent(shadowOf(sina.get()).getNextStartedActivity());
		waitFor("the reward", () -> dialogText().contains("分享成功，获得10积分和专题“会员专享”的抢购码8888，抢购码已为您保存"));
		assertEquals(10, server.store.usersByMobile.get(MOBILE).points);
		// The topic code from the reward is kept on the device for later use.
		assertEquals("8888", TopicCheckCode.getInstance().getInputCodeCache(app));

		GoodDetailActivity goods = start(GoodDetailActivity.class, new Intent(app, GoodDetailActivity.class).putExtra("good_id", 1));
		waitFor("the goods", () -> text(goods).contains("免烫商务衬衫"));
		assertNotNull("the title bar's share button shows its art", ((ImageView) goods.findViewById(R.id.top_view_right_iv)).getDrawable());
		click(goods, R.id.top_view_right_iv);
		waitFor("the share dialog", () -> dialogText().contains("QQ空间"));
		target(R.id.share_imessage);
		Intent sms = shadowOf(goods).getNextStartedActivity();
		// The SMS target opens an smsto: address with the goods name in the message body.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("免烫商务衬衫"));
		// The dialog is opened afresh for each of the three QQ targets, and each must end in the
		// success toast.
		for (int id : new int[] {R.id.share_qq, R.id.share_qzone, R.id.share_qqweibo}) {
			click(goods, R.id.top_view_right_iv);
			waitFor("the share dialog", () -> dialogText().contains("QQ空间"));
			target(id);
			waitFor("the share done", () -> toastText().equals("分享成功"));
		}

		click(main, R.id.top_view_right_iv);
		target(R.id.share_wechattimeline);
		WXEntryActivity wx = next(main, WXEntryActivity.class);
		// The WeChat entry screen finishes itself as soon as it starts.
		assertTrue(wx.isFinishing());
		click(main, R.id.top_view_right_iv);
		target(R.id.share_email);
		// Email goes through the system chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
	}

	/** A web page's link, as the WebView hands it to the page's client when tapped. */
	private static void tapLink(WebViewActivity web, String url) {
		WebView view = web.findViewById(R.id.webview);
		// Calls the WebViewClient the screen installed, as the WebView would when the link is
		// tapped.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void giftShareFromWebPage() throws Exception {
		login(MOBILE);
		String page = server.url + "/h5/index.php?part=share";
		WebViewActivity web = start(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("weburl", page));
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		tapLink(web, server.url + "/h5/index.php?appflag=share_wx");
		Share_WXAct bad = next(web, Share_WXAct.class);
		// A share link without the gift's parameters is refused with an error toast.
		click(bad, R.id.share);
		assertEquals("请求错误！|", toastText());
		assertEquals("", dialogText()); // no share dialog without the gift's link

		String html;
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The working link is read from the page's HTML. It is a relative href starting with
		// ?appflag=share_wx, so it is appended to the page's path.
		Matcher link = Pattern.compile("href=\"(\\?appflag=share_wx[^\"]*)\"").matcher(html);
		assertTrue(link.find());
		tapLink(web, server.url + "/h5/index.php" + link.group(1));
		Share_WXAct act = next(web, Share_WXAct.class);
		click(act, R.id.share);
		target(R.id.share_wechat);
		next(act, WXEntryActivity.class);
		// Sharing the gift finishes the share screen, which then starts the result screen and
		// after that the main screen.
		assertTrue(act.isFinishing());
		PayResultActivity result = next(act, PayResultActivity.class);
		assertTrue(text(result).contains("成功赠送"));
		assertEquals(EcmobileMainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weChatCallbacks() {
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// A receiver must be registered for WeChat's refresh broadcast, and sending it must not
		// throw.
		assertTrue(shadowOf(app).hasReceiverForIntent(refresh));
		app.sendBroadcast(refresh);

		login(MOBILE);
		PayResultActivity gift = start(PayResultActivity.class, new Intent(app, PayResultActivity.class)
				.putExtra("addway", 1).putExtra("share_url", server.url + "/wx/share.php?page=gift"));
		assertTrue(text(gift).contains("赠送他人"));
		click(gift, R.id.share);
		target(R.id.share_wechat);
		WXEntryActivity wx = next(gift, WXEntryActivity.class);
		assertTrue(wx.isFinishing());
		assertTrue(text(gift).contains("成功赠送"));
	}
}
