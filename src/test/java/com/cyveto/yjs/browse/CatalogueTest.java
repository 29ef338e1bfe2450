/*
 * Checks the category tab, and goods lists that are sorted, filtered and reached from the home
 * tabs. Lists load asynchronously behind a loading dialog, so taps are followed by waits on that
 * dialog or on list text. The filter popups are read through popup(), which always returns the
 * most recent popup window. The last test also checks that a popup closed with Back on one screen
 * keeps no choice made on another.
 */
package com.cyveto.yjs.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.AttributeValueActivity;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.activity.GoodsListPromoteAct;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Categories (B2) and goods lists sorted and filtered (B3), from the main screen's tabs. */
@Config(qualifiers = "h1200dp")
public class CatalogueTest extends ShopTestBase {

	private View popup() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** Taps a sort tab and waits for its list (a reply to an earlier tap may come after a later one). */
	private void sortBy(GoodsListActivity list, int tab) {
		// Waiting for the loading dialog to close keeps the next tap from racing a late reply.
		click(list, tab);
		waitFor("the sorted list", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void categoryTab() {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		click(main, R.id.two);
		waitFor("the categories", () -> text(main).contains("女装"));
		tap(main.getWindow().getDecorView(), "男装");
		tap(main.getWindow().getDecorView(), "衬衫");
		GoodsListActivity list = next(main, GoodsListActivity.class);
		waitFor("the shirts", () -> text(list).contains("免烫商务衬衫") && text(list).contains("牛津纺休闲衬衫"));
		assertFalse(text(list).contains("羊毛西装套装"));
		assertEquals("衬衫|", text(list.findViewById(R.id.top_view_text)));
	}

	@Test
	public void brandListSortedAndFiltered() {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		waitFor("the specials", () -> text(main).contains("雅致"));
		shadowOf(main).clearNextStartedActivities();
		tap(main.getWindow().getDecorView(), "雅致");
		GoodsListActivity list = next(main, GoodsListActivity.class);
		waitFor("the brand's goods", () -> text(list).contains("牛津纺休闲衬衫"));
		sortBy(list, R.id.tab_three);
		// A second tap on the price tab reverses the order, so the cheapest comes first.
		sortBy(list, R.id.tab_three);
		waitFor("the cheapest first", () -> text(list).indexOf("牛津纺休闲衬衫") < text(list).indexOf("免烫商务衬衫"));
		sortBy(list, R.id.tab_two);
		waitFor("the best selling first", () -> text(list).indexOf("免烫商务衬衫") < text(list).indexOf("牛津纺休闲衬衫"));

		click(list, R.id.filter);
		waitFor("the brand's categories", () -> text(popup()).contains("衬衫(2)"));
		// Picking size S in the popup filters the list at once. There is no submit step.
		tap(popup(), "S");
		waitFor("the shirts in size S", () -> !text(list).contains("牛津纺休闲衬衫"));
		assertTrue(text(list).contains("免烫商务衬衫"));
	}

	@Test
	public void newArrivalsAndFlashSale() {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		click(main, R.id.five);
		click(main, R.id.item_1);
		GoodsListActivity fresh = next(main, GoodsListActivity.class);
		waitFor("the new goods", () -> text(fresh).contains("真丝连衣裙") && text(fresh).contains("羊毛西装套装"));
		assertFalse(text(fresh).contains("牛津纺休闲衬衫"));
		// The new-arrivals list hides the sort toolbar.
		assertEquals(View.GONE, fresh.findViewById(R.id.goodslist_toolbar).getVisibility());

		click(main, R.id.item_2);
		GoodsListPromoteAct first = next(main, GoodsListPromoteAct.class);
		click(first, R.id.filter);
		waitFor("the attributes", () -> text(popup()).contains("规格"));
		View closed = popup().getRootView();
		// A down and an up Back event are both needed to close the popup.
		closed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		closed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

		click(main, R.id.item_2);
		GoodsListPromoteAct sale = next(main, GoodsListPromoteAct.class);
		waitFor("the goods on sale", () -> text(sale).contains("羊绒大衣") && text(sale).contains("羊毛西装套装"));
		assertFalse(text(sale).contains("真丝连衣裙"));
		click(sale, R.id.filter);
		waitFor("the attributes", () -> text(popup()).contains("规格"));
		tap(popup(), "规格");
		tap(popup(), "尺码");
		AttributeValueActivity values = next(sale, AttributeValueActivity.class);
		// The chosen size is recorded in the filter popup. Goods are only filtered once submit is
		// pressed.
		tap(values.getWindow().getDecorView(), "48");
		popup().findViewById(R.id.submit).performClick();
		waitFor("the goods in size 48", () -> !text(sale).contains("羊绒大衣"));
		assertTrue(text(sale).contains("羊毛西装套装"));

		// The first screen's popup, closed with Back, took no part in that pick.
		click(first, R.id.filter);
		// Submitting with nothing picked leaves the first list unfiltered, so the coat is still
		// shown.
		popup().findViewById(R.id.submit).performClick();
		waitFor("the first screen's list", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(text(first).contains("羊绒大衣"));
	}
}
