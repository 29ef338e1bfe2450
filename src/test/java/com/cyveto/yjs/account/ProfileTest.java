/*
 * Exercises the personal centre: its member level and points, logout, nickname editing, addresses
 * and referral commissions. Most tests start from profile(), which logs in and waits for the
 * user's data to show. Each test changes the server's user record directly or through the app,
 * then checks both the screen text and the store. Child screens opened for a result get their
 * result fed back by hand so the profile or list screen reloads.
 */
package com.cyveto.yjs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.AddAddressActivity;
import com.cyveto.yjs.activity.AddressManageActivity;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.LoginActivity;
import com.cyveto.yjs.activity.ModifyNickNameAct;
import com.cyveto.yjs.activity.ProfileAct;
import com.cyveto.yjs.activity.ProfileIntegralActivity;
import com.cyveto.yjs.activity.RecommendMemberActivity;
import com.cyveto.yjs.activity.RecommendMemberReActivity;
import com.cyveto.yjs.protocol.SESSION;
import com.cyveto.yjs.server.Store.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends ShopTestBase {

	/**
	 * This class has its own number, so changes to points, nickname or addresses stay with this
	 * class's user.
	 */
	private static final String MOBILE = "13800138001";

	/**
	 * The default member level label only appears once the profile has loaded from the server, so
	 * callers can read text at once.
	 */
	private ProfileAct profile() {
		login(MOBILE);
		ProfileAct profile = start(ProfileAct.class);
		waitFor("the user", () -> text(profile).contains("普通会员"));
		return profile;
	}

	/** A4: Me tab "+" menu → personal centre with name and level → points. */
	@Test
	public void profileAndPoints() {
		login(MOBILE);
		// Points are set before the screens open. With 1200 points the level label reads as silver
		// instead of the default level that profile() waits for.
		server.store.usersByMobile.get(MOBILE).points = 1200;
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		click(main, R.id.four);
		click(main, R.id.top_view_right_iv);
		// Cleared after the Me tab opens, so next(...) finds only the screen opened from the popup
		// menu.
		shadowOf(main).clearNextStartedActivities();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.me_menu_pop_profile).performClick();
		ProfileAct profile = next(main, ProfileAct.class);
		waitFor("the user", () -> text(profile).contains("银卡会员"));
		assertTrue(text(profile).contains(server.store.usersByMobile.get(MOBILE).name));
		// The unset phone or field is shown with its placeholder text.
		assertTrue(text(profile).contains("未设置>>"));

		click(profile, R.id.integral);
		// The helper's text joins pieces with "|". Removing it leaves the bare points figure.
		assertEquals("1200", text(next(profile, ProfileIntegralActivity.class).findViewById(R.id.integral_online)).replace("|", ""));
	}

	/** A3: logout asks first; confirmed, it forgets the session and opens the login screen. */
	@Test
	public void logout() {
		ProfileAct profile = profile();
		click(profile, R.id.logout);
		assertTrue(dialogText().contains("确定要退出登录吗？"));
		// Choosing the negative button keeps the session. The uid in memory and in preferences
		// still match and are not empty.
		shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.bee_dialog_negative);
		assertEquals(SESSION.getInstance().uid, app.getSharedPreferences("userInfo", 0).getString("uid", ""));
		assertTrue(SESSION.getInstance().uid.length() > 0);

		click(profile, R.id.logout);
		shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.bee_dialog_positive);
		// After confirming, the uid, the session id and the stored cookies are all empty.
		assertEquals("", app.getSharedPreferences("userInfo", 0).getString("uid", ""));
		assertEquals("", SESSION.getInstance().sid);
		assertEquals("", app.getSharedPreferences("cookie", 0).getString("cookie_cookies", ""));
		next(profile, LoginActivity.class);
	}

	/** A5: a one-letter nickname is refused; a good one is saved and shown. */
	@Test
	public void nickname() {
		ProfileAct profile = profile();
		click(profile, R.id.nickname);
		// The intent is captured before next(...) so the nickname result can be returned to the
		// profile afterwards.
		Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
		ModifyNickNameAct nick = next(profile, ModifyNickNameAct.class);
		type(nick, R.id.nickname, "a");
		click(nick, R.id.submit);
		// A one-character nickname is below the 2–20 range and is refused before any request.
		assertTrue(dialogText().contains("请输入2-20个字符的昵称"));

		type(nick, R.id.nickname, "小王_1");
		click(nick, R.id.submit);
		waitFor("the reply", () -> dialogText().contains("修改成功"));
		shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.dialog_u_ok);
		waitFor("the screen to close", nick::isFinishing);
		assertEquals("小王_1", server.store.usersByMobile.get(MOBILE).nickname);
		// Even a cancelled result makes the profile reload, which is why the new nickname appears.
		shadowOf(profile).receiveResult(intent, Activity.RESULT_CANCELED, null);
		waitFor("the new nickname", () -> text(profile).contains("小王_1"));
	}

	/** A6: addresses from the personal centre: a new one without a consignee is refused, then added, then deleted. */
	@Test
	public void addresses() {
		ProfileAct profile = profile();
		click(profile, R.id.address);
		AddressManageActivity manage = next(profile, AddressManageActivity.class);
		// A new user has no addresses, so the empty-state view shows first.
		waitFor("the empty list", () -> manage.findViewById(R.id.address_none).getVisibility() == View.VISIBLE);
		click(manage, R.id.top_right_text);
		Intent intent = shadowOf(manage).peekNextStartedActivityForResult().intent;
		AddAddressActivity add = next(manage, AddAddressActivity.class);
		// Submitting only makes sense once the region spinners have loaded. The district is left
		// as loaded and not picked.
		waitFor("the regions", () -> ((Spinner) add.findViewById(R.id.add_address_district)).getCount() > 0);
		type(add, R.id.add_address_mobile, "13900139000");
		type(add, R.id.add_address_detail, "建国路1号");
		click(add, R.id.submit);
		// A missing consignee is refused locally, even with the mobile and street filled.
		assertTrue(dialogText().contains("请输入收货人姓名"));

		type(add, R.id.add_address_consignee, "王小明");
		click(add, R.id.submit);
		waitFor("the saved address", add::isFinishing);
		JSONObject saved = server.store.usersByMobile.get(MOBILE).addresses.get(0);
		// No district was chosen, so the saved address keeps the spinner's initial region.
		assertEquals("朝阳区", saved.optString("district_name"));
		shadowOf(manage).receiveResult(intent, Activity.RESULT_OK, null);
		// Returning RESULT_OK makes the manage screen reload. The new address is listed as the
		// default.
		waitFor("the address in the list", () -> text(manage).contains("王小明  13900139000|北京 北京市 朝阳区 建国路1号|默认地址"));

		click(manage, R.id.address_delete);
		shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.bee_dialog_positive);
		waitFor("the empty list", () -> manage.findViewById(R.id.address_none).getVisibility() == View.VISIBLE);
		assertTrue(server.store.usersByMobile.get(MOBILE).addresses.isEmpty());
	}

	/** A10: a member who signed up through my share link, and the commission his order earned me. */
	@Test
	public void referrals() throws Exception {
		ProfileAct profile = profile();
		User me = server.store.usersByMobile.get(MOBILE);
		// Registers a friend through the web sign-up pages with this user's id as the referrer.
		// The first request sends the SMS and the second uses its code.
		webPage(server.url + "/wx/register.php?act=sms&mobile=13900139001&uid=" + me.id);
		webPage(server.url + "/wx/register.php?act=reg&mobile=13900139001&uid=" + me.id + "&code=" + server.lastSmsCode("13900139001"));
		String friend = String.valueOf(server.store.usersByMobile.get("13900139001").id);
		// The commission row is added straight to the store. Its reg_user_id links it to the
		// friend just registered.
		me.commissions.add(new JSONObject().put("reg_user_id", friend).put("time", System.currentTimeMillis())
				.put("order_sn", "SN2001").put("order_amount", 199).put("re_amount", 9.95));

		click(profile, R.id.recommendusers);
		RecommendMemberActivity members = next(profile, RecommendMemberActivity.class);
		// Referred members are listed with masked mobile numbers.
		waitFor("the member", () -> text(members).contains("139****9001"));
		assertTrue(text(members).contains("您已推荐了1位会员"));
		tap(members.getWindow().getDecorView(), "139****9001");
		RecommendMemberReActivity commissions = next(members, RecommendMemberReActivity.class);
		// The order amount and commission are shown with two decimals: 199 becomes ￥199.00.
		waitFor("the commission", () -> text(commissions).contains("订单号：|SN2001|订单金额：|￥199.00|提成：|￥9.95"));
	}
}
