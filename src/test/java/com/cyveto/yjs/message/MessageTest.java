/*
 * Covers shop articles, leaving and reviewing a message, the notice service started at boot, and
 * surveys. articles() walks the category, title and content screens by list position. fromMeMenu()
 * logs in, opens the Me tab's popup and starts the chosen item, and it serves both leaveWord and
 * survey. The notice test relies on the boot broadcast starting NoticeService, then runs the
 * service under fake time and checks the notifications it posted and the last id it saved. Server
 * effects are read from the test store under the same account.
 */
package com.cyveto.yjs.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.ArticlesAct;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.LeaveWordActivity;
import com.cyveto.yjs.activity.ShopNotifyActivity;
import com.cyveto.yjs.activity.ShopNotifyContentActivity;
import com.cyveto.yjs.activity.SurveyActivity;
import com.cyveto.yjs.activity.TopicActivity;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.component.TabButtons;
import com.cyveto.yjs.server.Store;
import com.cyveto.yjs.service.NoticeService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Shop articles and notices (M1), leaving a message (M2) and the background notices (M3). */
public class MessageTest extends ShopTestBase {

	@Test
	public void articles() {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		// The home feed loading first marks that the main screen is ready before the articles
		// button is clicked.
		waitFor("the home feed", () -> text(main).contains("5.5"));
		click(main, R.id.home_four);
		ArticlesAct cats = next(main, ArticlesAct.class);
		waitFor("the article categories", () -> text(cats).contains("商城公告") && text(cats).contains("穿搭指南"));

		ListView catList = cats.findViewById(R.id.listview);
		// Fires the list's item listener at position 1 without a tapped view; that row opens 商城公告,
		// as the next check shows.
		catList.performItemClick(null, 1, 0);
		ShopNotifyActivity titles = next(cats, ShopNotifyActivity.class);
		assertTrue(text(titles).contains("商城公告"));
		waitFor("the titles", () -> text(titles).contains("春季上新") && text(titles).contains("物流说明"));

		ListView titleList = titles.findViewById(R.id.shop_notify_list);
		// Position 2 on the titles list opens 物流说明, whose HTML the content screen loads as data.
		titleList.performItemClick(null, 2, 0);
		ShopNotifyContentActivity content = next(titles, ShopNotifyContentActivity.class);
		assertTrue(text(content).contains("物流说明"));
		WebView web = content.findViewById(R.id.webView);
		waitFor("the content", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The HTML from the store reaches the WebView unchanged.
		assertEquals("<p>下单后48小时内发货。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	/** Logs in, opens the Me tab and picks an item of its "+" menu. */
	private <T extends Activity> T fromMeMenu(int item, Class<T> cls) {
		login("13800000001");
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		click(main, R.id.four);
		click(main, R.id.top_view_right_iv);
		// The + menu is a PopupWindow, so the item is clicked in the content view of the latest
		// popup Robolectric recorded.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return next(main, cls);
	}

	@Test
	public void leaveWord() {
		LeaveWordActivity leave = fromMeMenu(R.id.me_menu_pop_leaveword, LeaveWordActivity.class);

		type(leave, R.id.title, "尺码问题");
		// With only a title filled in, the form refuses and asks for content.
		click(leave, R.id.top_right_text);
		assertEquals("请输入留言内容|", toastText());
		type(leave, R.id.content, "衬衫有没有XL码？");
		// radio_2 picks the message type that is stored as msg_type 2.
		click(leave, R.id.radio_2);
		click(leave, R.id.top_right_text);
		waitFor("the message saved", () -> toastText().equals("操作成功|"));
		// A saved message clears the title field.
		assertEquals("", ((TextView) leave.findViewById(R.id.title)).getText().toString());
		assertEquals(2, server.store.usersByMobile.get("13800000001").leavewords.get(0).optInt("msg_type"));

		TabButtons tabs = leave.findViewById(R.id.tab_buttons);
		// The second tab shows the history, where each row joins type, title, time and content
		// with |.
		tabs.getChildAt(1).performClick();
		waitFor("the history", () -> text(leave.findViewById(R.id.historyword)).contains("询问|尺码问题|刚刚|衬衫有没有XL码？|"));
	}

	/** M2: a history that the server refuses (no login) still ends the pull-to-refresh. */
	@Test
	public void leaveWordHistoryRefused() {
		// Started without a login, so the server refuses the history.
		LeaveWordActivity leave = start(LeaveWordActivity.class);
		((TabButtons) leave.findViewById(R.id.tab_buttons)).getChildAt(1).performClick();
		ListView list = leave.findViewById(R.id.historyword_listview);
		// pull() starts a refresh, whose header shows 正在刷新 until the request ends.
		pull(list);
		assertTrue(text(list), text(list).contains("正在刷新"));
		waitFor("the refusal", () -> !text(list).contains("正在刷新"));
	}

	@Test
	public void notices() {
		// Clears earlier starts, so getNextStartedService returns the service started by the boot
		// broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to its receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The service is set up by hand and given ten seconds of fake time for its fetch and
		// postings.
		Robolectric.setupService(NoticeService.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three notices are expected: ids 1 and 3 open TopicActivity with a topic id, and id 2
		// opens a WebView with HTML.
		waitFor("the notices", () -> shadowOf(nm).size() == 3);
		Notification topic = shadowOf(nm).getNotification(1);
		assertEquals("春季专题上线", shadowOf(topic).getContentTitle());
		assertEquals("春装限时特惠", shadowOf(topic).getContentText());
		Intent tap = shadowOf(topic.contentIntent).getSavedIntent();
		assertEquals(TopicActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("1", tap.getStringExtra("id"));
		// Notification 3 carries topic id 2.
		assertEquals("2", shadowOf(shadowOf(nm).getNotification(3).contentIntent).getSavedIntent().getStringExtra("id"));
		Intent html = shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();
		assertEquals(WebViewActivity.class.getName(), html.getComponent().getClassName());
		assertEquals("<p>下单后48小时内发货。</p>", html.getStringExtra("htmldata"));
		// After posting, the service keeps the highest notice id, 3, under lastid in the notice
		// preferences.
		assertEquals(3, app.getSharedPreferences("notice", 0).getInt("lastid", 0));
	}

	/** Taps option i of survey row r. */
	private static void pick(ListView list, int r, int i) {
		// Rows and options are found by child index, so only rows that are laid out can be picked.
		ViewGroup options = list.getChildAt(r).findViewById(R.id.options);
		options.getChildAt(i).findViewById(R.id.item_iv).performClick();
	}

	@Test
	public void survey() {
		SurveyActivity survey = fromMeMenu(R.id.me_menu_pop_survey, SurveyActivity.class);
		ListView list = survey.findViewById(R.id.list);
		waitFor("the surveys", () -> text(list).contains("您最喜欢的风格？|商务|休闲|运动|"));

		click(survey, R.id.submit); // nothing picked: the server refuses, the screen stays
		// dialogText() turning empty marks the end of the refused request.
		waitFor("the refusal", () -> dialogText().isEmpty());
		assertFalse(survey.isFinishing());

		// Option 1 of the first survey, then options 0 and 3 of the second, so the second row
		// takes more than one pick.
		pick(list, 0, 1);
		pick(list, 1, 0);
		pick(list, 1, 3);
		click(survey, R.id.submit);
		// The screen finishes once the votes are accepted.
		waitFor("the votes", survey::isFinishing);
		assertEquals("提交成功|", toastText());
		Store.User user = server.store.usersByMobile.get("13800000001");
		// Both surveys are stored as voted by this user.
		assertTrue(user.voted.contains(1) && user.voted.contains(2));
	}
}
