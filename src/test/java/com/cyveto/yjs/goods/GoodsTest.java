/*
 * Covers the goods detail screen and the screens opened from it: photos and prices, the promotion
 * countdown, reviews by tab, favourites, following brand specials, and legacy screens started by
 * intent. detail() starts the detail screen for an id and waits until a price shows. find() and
 * tap() locate a visible text anywhere in the view tree and click its nearest clickable ancestor,
 * so rows can be chosen by their label. Tests that act as a user log in with MOBILE and read the
 * same Store.User back through user().
 */
package com.cyveto.yjs.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneza.BeeFramework.Utils.MyTime;
import com.braneza.BeeFramework.Utils.TimeUtil;
import com.cyveto.yjs.EcmobileApp;
import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.CollectActivity;
import com.cyveto.yjs.activity.CommentActivity;
import com.cyveto.yjs.activity.DesignerListAct;
import com.cyveto.yjs.activity.FlagshipContentActivity;
import com.cyveto.yjs.activity.GoodDetailActivity;
import com.cyveto.yjs.activity.GoodsBasicParameterActivity;
import com.cyveto.yjs.activity.GoodsDescActivity;
import com.cyveto.yjs.activity.GoodsListActivity;
import com.cyveto.yjs.activity.GoodsPropertyDescActivity;
import com.cyveto.yjs.activity.HomePersonalActivity;
import com.cyveto.yjs.activity.HomeWillActivity;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.activity.PersonalActivity;
import com.cyveto.yjs.activity.ProfileAct;
import com.cyveto.yjs.activity.WebViewActivity;
import com.cyveto.yjs.model.GoodDetailDraft;
import com.cyveto.yjs.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Goods detail, its reviews, favourites and following a brand special. */
public class GoodsTest extends ShopTestBase {

	/**
	 * The account every logged-in test here uses; user() looks it up in the store.
	 */
	static final String MOBILE = "13800138000";

	private GoodDetailActivity detail(int id) {
		GoodDetailActivity d = start(GoodDetailActivity.class, new Intent(app, GoodDetailActivity.class).putExtra("good_id", id));
		// The screen shows no ￥ until the goods have loaded, so waiting for it marks the load.
		waitFor("the goods detail", () -> text(d).contains("￥"));
		return d;
	}

	/**
	 * Reads the test server's store directly, so changes made through it reach the server without
	 * a request.
	 */
	private Store.User user() {
		return server.store.usersByMobile.get(MOBILE);
	}

	/** The view showing exactly this text, under v. */
	private static View find(View v, String text) {
		// Only a shown TextView with exactly this text counts, so hidden copies are skipped.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		// Searches depth first in child order; the instanceof test in the condition ends the loop
		// at once for views that are not groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertTrue("no " + text + " in " + text(a), v != null);
		// Labels often sit inside a clickable row, so the click goes to the nearest ancestor that
		// has a listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** G1: photos, prices per attribute, quantity, and the rows that open more about the goods. */
	@Test
	public void goodsDetail() {
		GoodDetailActivity d = detail(1);
		// Goods 1 has three photos in the pager.
		assertEquals(3, ((ViewPager) d.findViewById(R.id.good_detail_photo_list)).getAdapter().getCount());
		TextView price = d.findViewById(R.id.promote_price);
		// text() joins the shown texts with |, so this checks that name, price, original price and
		// discount appear in that order, and that no freight line shows.
		assertTrue(text(d), text(d).contains("免烫商务衬衫|￥199.00|￥299.00|6.7折") && text(d).contains("雅致专场 5.5折起")
				&& !text(d).contains("运费："));
		tap(d, "L"); // L costs 10 more
		// 199 plus 10 for L gives ￥209.00; the price updates later, hence the wait.
		waitFor("the price of L", () -> "￥209.00".equals(price.getText().toString()));
		// One up and two down from 1: 1 → 2 → 1, and the second minus leaves it at 1.
		click(d, R.id.goods_num_sum);
		click(d, R.id.goods_num_min);
		click(d, R.id.goods_num_min); // a mistake: never below 1
		assertEquals("1", ((TextView) d.findViewById(R.id.goods_num)).getText().toString());
		assertFalse(keepsVolumeKey(d));

		// Each row is clicked on the same detail screen, and each check reads the screen that row
		// started.
		click(d, R.id.norms);
		WebViewActivity norms = next(d, WebViewActivity.class);
		// The norms table carries the L price worked out above, ￥209.00.
		assertTrue(shadowOf((WebView) norms.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("<td>L</td><td>￥209.00"));
		click(d, R.id.promotion);
		WebViewActivity promo = next(d, WebViewActivity.class);
		assertTrue(shadowOf((WebView) promo.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("part=promotion&goods_id=1"));
		click(d, R.id.shop);
		DesignerListAct shop = next(d, DesignerListAct.class);
		waitFor("the shop", () -> text(shop).contains("王设计师"));
		click(d, R.id.brands_intro);
		assertTrue(text(next(d, FlagshipContentActivity.class)).contains("雅致"));
		click(d, R.id.good_basic_parameter);
		assertTrue(text(next(d, GoodsBasicParameterActivity.class)).contains("面料|棉|"));
		click(d, R.id.goods_desc);
		WebView web = next(d, GoodsDescActivity.class).findViewById(R.id.desc_web);
		waitFor("the description", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("免烫商务衬衫"));
	}

	/** G1: the promotion countdown stops with the screen, and when it reaches zero. */
	@Test
	public void promotionCountdown() throws Exception {
		// A controller lets the test destroy this first instance itself; the countdown must show
		// seconds before that.
		ActivityController<GoodDetailActivity> left = screen(GoodDetailActivity.class, new Intent(app, GoodDetailActivity.class).putExtra("good_id", 1)).setup();
		TextView count = left.get().findViewById(R.id.count_down);
		waitFor("the countdown", () -> count.getText().toString().endsWith("秒"));
		assertStillAfterDestroy(left, count);

		GoodDetailActivity d = detail(1);
		assertEquals(View.VISIBLE, d.findViewById(R.id.count_down_ll).getVisibility());
		// The promotion's end comes from the shared detail draft that detail(1) has just loaded.
		long end = TimeUtil.fromTimeStr(GoodDetailDraft.getInstance().goodDetail.promote_end_date);
		try {
			// Shifts the app's service time to 1.5 s before the end, so the countdown reaches zero
			// during the wait.
			MyTime.serviceTimeOffset = end - System.currentTimeMillis() - 1500;
			waitFor("the end of the promotion", () -> d.findViewById(R.id.count_down_ll).getVisibility() == View.GONE);
		} finally {
			// Reset in finally because the offset is static and would otherwise carry into later
			// tests.
			MyTime.serviceTimeOffset = 0;
		}
	}

	/** G2: the reviews, by tab; a tab with no reviews shows none. */
	@Test
	public void reviews() throws Exception {
		// Two reviews for goods 4, ranked 5 and 3; the tabs later count 好评(1), 中评(1) and 差评(0)
		// from these ranks.
		List<JSONObject> cs = new ArrayList<JSONObject>();
		cs.add(new JSONObject().put("id", 1).put("user_name", "138****0001").put("comment_rank", 5).put("content", "很合身").put("add_time", 1700000000000L));
		cs.add(new JSONObject().put("id", 2).put("user_name", "138****0002").put("comment_rank", 3).put("content", "颜色偏暗").put("add_time", 1700000000000L));
		// Put in the store before the screen opens, so the first load already includes them.
		server.store.comments.put(4, cs);
		GoodDetailActivity d = detail(4);
		assertTrue(text(d).contains("商品评价|(2)"));
		click(d, R.id.goods_comment);
		CommentActivity c = next(d, CommentActivity.class);
		waitFor("the good reviews", () -> text(c).contains("很合身"));
		// The list opens on the good reviews, so only the rank-5 review shows.
		assertTrue(text(c), text(c).contains("好评(1)|中评(1)|差评(0)|") && text(c).contains("138****0001") && !text(c).contains("颜色偏暗"));
		tap(c, "中评(1)");
		waitFor("the middling reviews", () -> text(c).contains("颜色偏暗") && !text(c).contains("很合身"));
		tap(c, "差评(0)");
		// A tab with no reviews hides the list instead of showing it empty.
		waitFor("no bad reviews", () -> c.findViewById(R.id.comment_list).getVisibility() == View.GONE);
	}

	/** G3: the heart on goods detail (logged out first), then the favourites list and deleting one. */
	@Test
	public void favourites() {
		GoodDetailActivity d = detail(5);
		// While logged out, the heart only shows a toast and opens login.
		click(d, R.id.collection_button);
		assertEquals("您还未登录，请先登录|", toastText());
		next(d, LoginActivity.class);
		login(MOBILE);
		click(d, R.id.collection_button);
		waitFor("the favourite", () -> toastText().contains("收藏成功"));
		// The store records the favourite under goods_id 5.
		assertEquals(5, user().collects.get(0).optInt("goods_id"));

		ProfileAct profile = start(ProfileAct.class);
		click(profile, R.id.collect);
		CollectActivity list = next(profile, CollectActivity.class);
		waitFor("the favourites", () -> text(list).contains("羊绒大衣|￥899.00|"));
		click(list, R.id.top_view_right_iv); // edit
		click(list, R.id.collect_delete);
		// The empty-page view appearing marks that the only favourite was removed.
		waitFor("the delete", () -> list.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
		assertTrue(user().collects.isEmpty());
	}

	/** G4: following a brand special from its list (logged out first), and from the legacy coming-soon list. */
	@Test
	public void followBrandSpecial() throws Exception {
		// The extras mark the list as a brand special and pass the brand filter as a JSON string;
		// brand 2 is the one followed below.
		Intent it = new Intent(app, GoodsListActivity.class).putExtra("isbrands", "brands").putExtra("title", "Bella")
				.putExtra("filter", new JSONObject().put("brand_id", "2").toString());
		GoodsListActivity list = start(GoodsListActivity.class, it);
		assertEquals(View.VISIBLE, list.findViewById(R.id.top_view_right_iv2).getVisibility());
		// Layout check: the toggle's left edge must not lie left of the back button's right edge.
		assertTrue("the follow toggle stands clear of 返回", list.findViewById(R.id.top_view_right_iv2).getLeft() >= list.findViewById(R.id.top_view_back).getRight());
		click(list, R.id.top_view_right_iv2);
		assertEquals("您还未登录，请先登录|", toastText());
		next(list, LoginActivity.class);
		login(MOBILE);
		click(list, R.id.top_view_right_iv2);
		// Follows are stored by brand id in brandCollects.
		waitFor("the follow", () -> user().brandCollects.contains(2));

		HomeWillActivity will = start(HomeWillActivity.class);
		// 青木|收藏| is the row before it is followed; after the click it reads 已收藏 and brand 3 is
		// stored.
		waitFor("the coming specials", () -> text(will).contains("青木|收藏|"));
		click(will, R.id.collect1);
		waitFor("the follow", () -> user().brandCollects.contains(3) && text(will).contains("青木|已收藏|"));
	}

	/** G4: the legacy coming-soon list and a brand's special list, open while the user logs in, reload with the user's follows. */
	@Test
	public void comingSpecialsAfterLogin() throws Exception {
		// Logs in to create the user and adds a follow of brand 3 directly in the store, then logs
		// out, so both screens first load as a guest.
		login(MOBILE);
		user().brandCollects.add(3);
		((EcmobileApp) app).logout();
		HomeWillActivity will = start(HomeWillActivity.class);
		waitFor("the coming specials", () -> text(will).contains("青木|收藏|"));
		GoodsListActivity list = start(GoodsListActivity.class, new Intent(app, GoodsListActivity.class).putExtra("isbrands", "brands")
				.putExtra("filter", new JSONObject().put("brand_id", "3").toString()));
		// Logging in while both screens are open must make them reload with the follow of brand 3.
		login(MOBILE);
		waitFor("the reload after login", () -> text(will).contains("青木|已收藏|"));
		ImageView follow = list.findViewById(R.id.top_view_right_iv2);
		// The toggle's drawable switching to collect_p shows the followed state.
		waitFor("the brand list's follow state after login", () -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.collect_p);
	}

	/** The legacy screens of these jobs, started by intent, show their data. */
	@Test
	public void legacyScreens() throws Exception {
		detail(1); // the properties screen reads the detail loaded last
		GoodsPropertyDescActivity props = start(GoodsPropertyDescActivity.class, new Intent(app, GoodsPropertyDescActivity.class).putExtra("id", 1));
		// The properties screen reads 面料|棉| from detail 1.
		assertTrue(text(props).contains("面料|棉|"));
		tap(props, "商品描述");
		WebView web = props.findViewById(R.id.desc_web);
		waitFor("the description", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);

		login(MOBILE);
		user().brandCollects.add(1);
		// A follow of brand 1 and a favourite of goods 2 are put directly into the store, so the
		// personal screens have data to list.
		user().collects.add(new JSONObject().put("rec_id", 1).put("goods_id", 2));
		HomePersonalActivity personal = start(HomePersonalActivity.class);
		waitFor("the followed goods", () -> text(personal).contains("牛津纺休闲衬衫"));
		tap(personal, "我关注的品牌");
		waitFor("the followed brands", () -> text(personal).contains("雅致"));
		// PersonalActivity lists the same favourite as HomePersonalActivity.
		PersonalActivity old = start(PersonalActivity.class);
		waitFor("the favourites", () -> text(old).contains("牛津纺休闲衬衫"));
	}
}
