/*
 * Starts each legacy browse screen by intent and waits for a text that its data should show, then
 * checks a lifecycle case and two fragments. shows() gives every screen the same extras, id "1"
 * and title 雅致, so one helper serves them all. The full-screen photo pager is started, destroyed
 * and idled for six seconds to check that its slideshow stopped. The brand and letter fragments
 * are swapped into the main screen's container by attach() before their lists are read.
 */
package com.cyveto.yjs.legacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.AboutActivity;
import com.cyveto.yjs.activity.CategoryAct;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.FullScreenPhotoActivity;
import com.cyveto.yjs.activity.HomeBestActivity;
import com.cyveto.yjs.activity.HomeHotActivity;
import com.cyveto.yjs.activity.HomeNewActivity;
import com.cyveto.yjs.activity.HomeSpecialActivity;
import com.cyveto.yjs.activity.HomeTuanActivity;
import com.cyveto.yjs.activity.HomeWillActivity;
import com.cyveto.yjs.activity.RecommendActivity;
import com.cyveto.yjs.activity.SpecialLetterListActivity;
import com.cyveto.yjs.fragment.BrandsFragment;
import com.cyveto.yjs.fragment.HomeRightFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The legacy screens of the browse jobs, started by intent, show their data. */
@Config(qualifiers = "h1200dp")
public class LegacyScreensTest extends ShopTestBase {

	private <T extends Activity> T shows(Class<T> cls, String what) {
		T a = start(cls, new Intent(app, cls).putExtra("id", "1").putExtra("title", "雅致"));
		// The wait message names the screen and the text, so a failure says which screen did not
		// load.
		waitFor(cls.getSimpleName() + " showing " + what, () -> text(a).contains(what));
		return a;
	}

	private void attach(EcmobileMainActivity main, Fragment f) {
		main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commit();
		// Runs the commit now, so getView() already returns the fragment's view on the next line.
		main.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void legacyScreensShowTheirData() {
		shows(CategoryAct.class, "女装");
		shows(HomeBestActivity.class, "羊毛西装套装");
		shows(HomeTuanActivity.class, "真丝连衣裙");
		shows(HomeHotActivity.class, "Bella");
		shows(HomeNewActivity.class, "雅致");
		shows(HomeSpecialActivity.class, "青木");
		shows(HomeWillActivity.class, "青木");
		shows(SpecialLetterListActivity.class, "青木");
		shows(RecommendActivity.class, "推荐给好友");
		shows(AboutActivity.class, "七天无理由退货");
		FullScreenPhotoActivity photos = shows(FullScreenPhotoActivity.class, "雅致");
		// Photo set 1 has two images in the pager.
		assertEquals(2, ((ViewPager) photos.findViewById(R.id.fullscreen_viewpager)).getAdapter().getCount());
		// A second instance is driven through a controller, so the test can run its lifecycle to
		// destroy.
		ActivityController<FullScreenPhotoActivity> left = screen(FullScreenPhotoActivity.class, new Intent(app, FullScreenPhotoActivity.class).putExtra("id", "1"));
		ViewPager pager = left.setup().get().findViewById(R.id.fullscreen_viewpager);
		// Pause, stop and destroy follow in that order, as the system would run them.
		left.pause().stop().destroy();
		// Idles the main looper for six seconds of fake time; a slideshow still running would have
		// moved the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, pager.getCurrentItem()); // the slideshow stopped with the screen

		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		BrandsFragment brands = new BrandsFragment();
		attach(main, brands);
		ListView logos = brands.getView().findViewById(R.id.brands_listview);
		// The list has header views, so the count is read from the wrapped adapter, two brands
		// here.
		waitFor("the brand logos", () -> ((HeaderViewListAdapter) logos.getAdapter()).getWrappedAdapter().getCount() == 2);
		HomeRightFragment letters = new HomeRightFragment();
		attach(main, letters);
		// The letter index is loaded by calling fetchData once the fragment is attached.
		letters.fetchData();
		waitFor("the letter index", () -> text(letters.getView()).contains("青木"));
	}
}
