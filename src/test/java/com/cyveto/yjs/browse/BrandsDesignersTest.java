/*
 * Walks the home tab into the brand centre, one flagship store and the designers' shops. Tests tap
 * rows by their text and wait for server data, then follow the screens each tap opens. Screens
 * started for a result are created from their intent and fed back by hand. The letter index screen
 * is run through an ActivityController so the test can destroy it while a delayed task is still
 * due.
 */
package com.cyveto.yjs.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.DesignerAct;
import com.cyveto.yjs.activity.DesignerListAct;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.FlagshipContentActivity;
import com.cyveto.yjs.activity.FlagshipLetterListActivity;
import com.cyveto.yjs.activity.GoodsListFilterActivity;
import com.cyveto.yjs.activity.HomeFlagshipActivity;
import com.cyveto.yjs.activity.WebViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The brand centre and a flagship store (B4), designers and their shops (B5), from the home tab. */
@Config(qualifiers = "h1200dp")
public class BrandsDesignersTest extends ShopTestBase {

	/**
	 * Gives the decor view, so tap(...) can search every view on the screen for a text.
	 */
	private static View screen(Activity a) {
		return a.getWindow().getDecorView();
	}

	@Test
	public void brandCentreAndFlagship() {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		click(main, R.id.home_two);
		HomeFlagshipActivity centre = next(main, HomeFlagshipActivity.class);
		waitFor("the brands", () -> text(centre).contains("青木"));
		tap(screen(centre), "Bella");
		FlagshipContentActivity shop = next(centre, FlagshipContentActivity.class);
		// The web view may not exist until the introduction loads, so the test checks for null
		// before reading it.
		waitFor("the introduction", () -> shop.findViewById(R.id.webview) != null
				&& shadowOf((WebView) shop.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf((WebView) shop.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("简约而优雅"));
		click(shop, R.id.top_view_right_iv);
		WebViewActivity bbs = next(shop, WebViewActivity.class);
		assertEquals(server.url + "/bbs/forum.php?brand_id=2", shadowOf((WebView) bbs.findViewById(R.id.webview)).getLastLoadedUrl());

		tap(screen(shop), "品牌橱窗");
		waitFor("the showcase", () -> shop.findViewById(R.id.fullscreen_viewpager) != null
				&& ((ViewPager) shop.findViewById(R.id.fullscreen_viewpager)).getAdapter().getCount() == 2);
		tap(screen(shop), "全部商品");
		waitFor("the brand's goods", () -> text(shop).contains("真丝连衣裙") && text(shop).contains("羊绒大衣"));
		click(shop, R.id.top_view_right_iv);
		// The filter is started from the exact intent the shop sent, and its result is handed back
		// to the shop below.
		Intent filterIntent = shadowOf(shop).getNextStartedActivityForResult().intent;
		GoodsListFilterActivity filter = start(GoodsListFilterActivity.class, filterIntent);
		waitFor("the brand's categories", () -> text(filter).contains("外套(1)"));
		tap(screen(filter), "外套(1)");
		// Picking a category and a size in the filter makes it set its result. That result narrows
		// the shop's goods to coats.
		tap(screen(filter), "M");
		shadowOf(shop).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		waitFor("the coats", () -> !text(shop).contains("真丝连衣裙"));
		assertTrue(text(shop).contains("羊绒大衣"));

		// The letter list comes from the brand centre, which is still open under the shop.
		click(centre, R.id.top_view_right_iv);
		ActivityController<FlagshipLetterListActivity> lettersScreen = screen(FlagshipLetterListActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup();
		FlagshipLetterListActivity letters = lettersScreen.get();
		waitFor("the letter index", () -> text(letters).contains("Q|") && text(letters).contains("青木"));
		View bar = letters.findViewById(R.id.letter); // touch Q, the 17th of 27 letters
		// Touching at 16.5/27 of the bar's height lands in the middle of the 17th slot. For a
		// 540px bar that is y = 330.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 16.5f / 27, 0));
		tap(screen(letters), "青木");
		FlagshipContentActivity qm = next(letters, FlagshipContentActivity.class);
		assertTrue(letters.isFinishing());
		assertEquals("青木|", text(qm.findViewById(R.id.top_view_text)));
		lettersScreen.destroy(); // before the letter's overlay is due to hide
		// Idling past the overlay's delay runs the hide after the screen is destroyed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void designersAndTheirShops() {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		click(main, R.id.home_three);
		DesignerAct designers = next(main, DesignerAct.class);
		waitFor("the designers", () -> text(designers).contains("李设计师"));
		tap(screen(designers), "王设计师");
		DesignerListAct shop = next(designers, DesignerListAct.class);
		waitFor("the shop's goods", () -> text(shop).contains("羊毛西装套装") && text(shop).contains("牛津纺休闲衬衫"));
		// The shop header shows the designer's name, the category button and the introduction link
		// in this order.
		assertTrue(text(shop).contains("|王设计师|商品分类|店铺介绍 》|"));
		assertFalse(text(shop).contains("真丝连衣裙"));

		type(shop, R.id.search_text, "西装");
		click(shop, R.id.search);
		waitFor("the suits", () -> !text(shop).contains("牛津纺休闲衬衫"));
		// An empty search brings back the shop's full list.
		type(shop, R.id.search_text, "");
		click(shop, R.id.search);
		waitFor("all goods again", () -> text(shop).contains("牛津纺休闲衬衫"));

		click(shop, R.id.category);
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		// The category popup lists "all goods" first and then the shop's own categories.
		assertTrue(text(pop).contains("全部商品|商务衬衫"));
		tap(pop, "商务衬衫");
		waitFor("the shop's shirts", () -> !text(shop).contains("羊毛西装套装"));
		assertTrue(text(shop).contains("免烫商务衬衫"));

		click(shop, R.id.introduction);
		WebViewActivity intro = next(shop, WebViewActivity.class);
		// The introduction is loaded as HTML data and not as a URL.
		assertTrue(shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("擅长商务男装定制"));
	}
}
