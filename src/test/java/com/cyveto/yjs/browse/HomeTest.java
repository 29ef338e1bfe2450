/*
 * Tests the home tab through the shared shop test base: one test waits for the feed and four
 * banners and then taps each banner in turn, one test drives the search box, and one opens a topic
 * that asks for a purchase code. Every tap, wait and assertion goes through the base helpers
 * against the fake server and its store. Before checking a banner's target, the test clears the
 * activities started so far, so that only the latest tap's screen is read. The code test hands the
 * code screen's result back by hand, then starts the topic again to show that the accepted code is
 * remembered.
 */
package com.cyveto.yjs.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.BannerWebActivity;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.activity.TopicActivity;
import com.cyveto.yjs.activity.TopicCheckCodeActivity;
import com.cyveto.yjs.component.ChildViewPager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home tab: banners (B1), the search box (S1) and a topic behind a purchase code (B6). */
public class HomeTest extends ShopTestBase {

	/** Taps the home banner at index i, a second after the last tap (so it is no double tap). */
	private void tapBanner(EcmobileMainActivity main, int i) {
		// Every banner tap goes through this pager, so all four banner tests depend on its id.
		ChildViewPager pager = main.findViewById(R.id.banner_viewpager);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Passing false switches the page with no smooth scroll, so the touch that follows lands
		// on page i and not on a page still moving.
		pager.setCurrentItem(i, false);
		long t = SystemClock.uptimeMillis();
		// Both events use the same point, and the up comes 50 ms after the down, so the pager
		// reads a tap and not a drag.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void homeFeedAndBanners() {
		// The feed is ready only when the specials text shows and the adapter holds all four
		// banners; tapping earlier could hit a pager with fewer pages.
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		waitFor("the specials and banners", () -> text(main).contains("雅致")
				&& ((ChildViewPager) main.findViewById(R.id.banner_viewpager)).getAdapter().getCount() == 4);
		// Clears whatever the main screen started while loading, so that getNextStartedActivity
		// below returns banner 0's target.
		shadowOf(main).clearNextStartedActivities();

		tapBanner(main, 0);
		Intent goods = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
		// The default of 0 makes a missing good_id fail the check instead of passing by accident.
		assertEquals(1, goods.getIntExtra("good_id", 0));

		tapBanner(main, 1);
		GoodsListActivity list = next(main, GoodsListActivity.class);
		waitFor("the dresses of category 21", () -> text(list).contains("真丝连衣裙"));
		// Checks that banner 1 filters the list and does not show all goods.
		assertFalse(text(list).contains("衬衫"));

		tapBanner(main, 2);
		TopicActivity topic = next(main, TopicActivity.class);
		waitFor("the topic's goods", () -> text(topic).contains("春装上新") && text(topic).contains("免烫商务衬衫"));

		tapBanner(main, 3);
		BannerWebActivity web = next(main, BannerWebActivity.class);
		// Banner 3 opens a web screen, and the check is made on the exact URL that its WebView was
		// last told to load.
		assertEquals(server.url + "/wx/article.php?page=about",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void searchWithSuggestions() {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		// Searching with an empty box shows only a toast and starts nothing.
		click(main, R.id.search);
		assertEquals("请输入搜索关键字！|", toastText());

		type(main, R.id.search_text, "衬衫");
		ListView suggestions = main.findViewById(R.id.search_list);
		waitFor("the suggestions", () -> suggestions.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		// Back first closes the suggestion list; the activity stays in use for the search that
		// follows.
		main.onBackPressed();
		assertEquals(View.GONE, suggestions.getVisibility());

		type(main, R.id.search_text, "衬衫");
		// Clears the earlier starts so that next() finds the results screen that this search
		// opens.
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.search);
		GoodsListActivity list = next(main, GoodsListActivity.class);
		waitFor("the results", () -> text(list).contains("免烫商务衬衫") && text(list).contains("牛津纺休闲衬衫"));
		// Both shirts match and the dress does not, so the results are filtered by the query.
		assertFalse(text(list).contains("连衣裙"));
	}

	@Test
	public void topicBehindPurchaseCode() {
		login("13800000001");
		Intent intent = new Intent(app, TopicActivity.class).putExtra("title", "会员专享").putExtra("id", "2");
		TopicActivity topic = start(TopicActivity.class, intent);
		// The topic starts the code screen for a result. Robolectric does not run that start, so
		// the intent is captured and started by hand below.
		waitFor("the code screen", () -> shadowOf(topic).peekNextStartedActivityForResult() != null);
		Intent codeIntent = shadowOf(topic).getNextStartedActivityForResult().intent;
		TopicCheckCodeActivity code = start(TopicCheckCodeActivity.class, codeIntent);
		assertTrue(text(code).contains("会员专享价"));

		type(code, R.id.checkcode, "1234");
		click(code, R.id.submit);
		// The wrong code leaves the screen open and the server records no opened topic. The wait
		// is for the wait dialog to close.
		waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(code.isFinishing());
		assertTrue(server.store.usersByMobile.get("13800000001").topicsOpen.isEmpty());

		type(code, R.id.checkcode, "8888");
		click(code, R.id.submit);
		waitFor("the code to be accepted", code::isFinishing);
		// The accepted code is stored in the userInfo preferences as "2=8888;", keyed by topic id.
		assertTrue(app.getSharedPreferences("userInfo", 0).getString("topic_code_map", "").contains("2=8888;"));
		assertTrue(server.store.usersByMobile.get("13800000001").topicsOpen.contains(2));
		// Hands the code screen's result to the topic, which then loads its goods.
		shadowOf(topic).receiveResult(codeIntent, shadowOf(code).getResultCode(), null);
		waitFor("the topic's goods", () -> text(topic).contains("羊毛西装套装"));

		shadowOf(topic).clearNextStartedActivities();
		// With the code remembered, a fresh topic screen loads its goods without asking again, so
		// nothing is started.
		TopicActivity again = start(TopicActivity.class, intent);
		waitFor("the topic again", () -> text(again).contains("羊绒大衣"));
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}
}
