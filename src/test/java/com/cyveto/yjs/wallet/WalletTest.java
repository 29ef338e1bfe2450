/*
 * Drives the app's wallet screens under Robolectric against the test server, whose Store the tests
 * both seed and inspect. Each test starts signed in as MOBILE and sets up server state by hand,
 * such as an admin credit, a wallet password hash or a bank JSON. It then walks the screens by
 * clicking views and picking up each started screen with next(). Server replies come later, so
 * every step that depends on one goes through waitFor or loaded() first. Checks cover both the
 * screen text and the Store user's balance, frozen sum, withdrawals, bank, password hash and
 * bonuses.
 */
package com.cyveto.yjs.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.AlixPayActivity;
import com.cyveto.yjs.activity.BankBindActivity;
import com.cyveto.yjs.activity.BankListActivity;
import com.cyveto.yjs.activity.EcmobileMainActivity;
import com.cyveto.yjs.activity.FragmentAct;
import com.cyveto.yjs.activity.PacketActivity;
import com.cyveto.yjs.activity.PacketDetailActivity;
import com.cyveto.yjs.activity.PacketPasswordActivity;
import com.cyveto.yjs.activity.ProfileAct;
import com.cyveto.yjs.activity.RechargeAct;
import com.cyveto.yjs.activity.RechargeActivity;
import com.cyveto.yjs.activity.RechargeDetailActivity;
import com.cyveto.yjs.activity.RedPaperListActivity;
import com.cyveto.yjs.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The wallet: balances and history, top-up, withdrawal, its password, the bank card, red packets. */
public class WalletTest extends ShopTestBase {

	/**
	 * Every test uses this number: logIn finds the Store user under it, and lastSmsCode reads the
	 * codes sent to it.
	 */
	private static final String MOBILE = "13800000031";
	/**
	 * The server's record of the signed-in user; tests set fields on it before acting and wait for
	 * the server's changes to show in it.
	 */
	private Store.User user;

	/**
	 * Runs before each test, so every test begins signed in with its Store record at hand.
	 */
	@Before
	public void logIn() {
		login(MOBILE);
		user = server.store.usersByMobile.get(MOBILE);
	}

	/** ProfileAct → 钱包, once its balances are in. */
	private PacketActivity wallet() {
		ProfileAct profile = start(ProfileAct.class);
		click(profile, R.id.wallet);
		PacketActivity wallet = next(profile, PacketActivity.class);
		// Waits for the balance request so callers never read the views before the reply fills
		// them.
		loaded();
		return wallet;
	}

	/** Waits until the loading dialog of the last request has gone. */
	private void loaded() {
		// Ends as soon as 请稍候 is absent from dialogText(), so it is only meaningful right after an
		// action that shows the loading dialog.
		waitFor("the reply", () -> !dialogText().contains("请稍候"));
	}

	/** Hands the result of a finished screen back to the one that started it. */
	private void result(Activity caller, Intent started, Activity done) {
		// Robolectric does not call onActivityResult by itself, so this hands the finished
		// screen's result code and intent to the caller. It needs the intent that started that
		// screen, which tests read with peekNextStartedActivity before calling next().
		shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	@Test
	public void balancesAndHistory() {
		// A null answer from admin is taken as success; 100 is credited before the wallet opens,
		// so the first read shows ￥100.00.
		assertNull(server.admin("credit", user.id + ":100"));
		PacketActivity wallet = wallet();
		assertTrue(text(wallet), text(wallet.findViewById(R.id.packet_r_usefulmoney)).contains("￥100.00"));
		click(wallet, R.id.packet_bn_detail);
		PacketDetailActivity detail = next(wallet, PacketDetailActivity.class);
		waitFor("the money log", () -> text(detail).contains("+100.00") && text(detail).contains("账户充值"));

		// With uid gone from userInfo, a freshly started detail screen must not be left showing
		// 正在刷新 after a pull.
		app.getSharedPreferences("userInfo", 0).edit().remove("uid").commit();
		PacketDetailActivity noUid = start(PacketDetailActivity.class);
		pull((ListView) noUid.findViewById(R.id.packet_list));
		assertFalse(text(noUid), text(noUid).contains("正在刷新"));
	}

	@Test
	public void topUpIsLeftUnpaidByTheStandIn() {
		PacketActivity wallet = wallet();
		click(wallet, R.id.packet_bn_addmoney);
		RechargeAct topUp = next(wallet, RechargeAct.class);
		loaded();
		click(topUp, R.id.submit);
		assertTrue(dialogText().contains("请输入充值金额"));
		// Dismissed so that the pay-method dialog becomes the latest dialog for the tap below.
		ShadowDialog.getLatestDialog().dismiss();
		type(topUp, R.id.money, "50");
		type(topUp, R.id.note, "零用");
		click(topUp, R.id.submit);
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付宝");
		loaded();
		// The newest Store order is taken as the one this top-up placed.
		Store.Order order = server.store.orders.get(server.store.orders.size() - 1);
		assertTrue(order.recharge && order.amount == 50 && "alipaymobile".equals(order.payCode));
		Intent pay = shadowOf(topUp).peekNextStartedActivity();
		AlixPayActivity alipay = next(topUp, AlixPayActivity.class);
		// PayTask answers 6001 (cancelled) because no test here calls setPaidForTest(true); the
		// pay screen finishes once it has that answer.
		waitFor("the pay answer", alipay::isFinishing);
		result(topUp, pay, alipay);
		// So the app reports 充值失败, the order stays unconfirmed and the balance stays at 0.
		assertTrue(dialogText().contains("充值失败"));
		assertEquals("unconfirmed", order.state);
		assertEquals(0, user.balance, 0.001);
	}

	@Test
	public void withdrawFreezesTheMoney() throws Exception {
		// Stored as Store.oneWay of the password, the same form the password test compares
		// user.walletPwd with.
		user.walletPwd = Store.oneWay("abc123");
		// The card the withdraw screen reads; it shows the number and the holder's name masked.
		user.bank = new JSONObject().put("bank_name", "招商银行").put("bank_num", "6222001234567890").put("bank_username", "张三");
		assertNull(server.admin("credit", user.id + ":100"));
		PacketActivity wallet = wallet();
		click(wallet, R.id.packet_bn_getmoney);
		RechargeActivity withdraw = next(wallet, RechargeActivity.class);
		assertFalse(keepsVolumeKey(withdraw));
		loaded();
		assertTrue(text(withdraw), text(withdraw).contains("6222*********7890") && text(withdraw).contains("*三"));
		// 500 is over the 100 credited, so the commit is refused with a toast.
		type(withdraw, R.id.rech_money, "500");
		type(withdraw, R.id.password, "abc123");
		click(withdraw, R.id.rech_commit);
		assertTrue(toastText().contains("填写金额超过最大可提现金额"));
		type(withdraw, R.id.rech_money, "30");
		click(withdraw, R.id.rech_commit);
		waitFor("the withdrawal", () -> text(withdraw.findViewById(R.id.success_view)).length() > 0);
		// The 30 leaves the balance (100 → 70) and is held as frozen rather than paid out.
		assertEquals(70, user.balance, 0.001);
		assertEquals(30, user.frozen, 0.001);
		// payout settles the first withdrawal, which the records screen then lists as 已到账.
		assertNull(server.admin("payout", user.withdrawals.get(0).optString("id")));
		click(withdraw, R.id.top_view_right_iv);
		RechargeDetailActivity records = next(withdraw, RechargeDetailActivity.class);
		waitFor("the records", () -> text(records).contains("30.00") && text(records).contains("已到账"));

		// A second withdrawal comes first after a pull, in the row that showed the paid one in red.
		click(wallet, R.id.packet_bn_getmoney);
		RechargeActivity again = next(wallet, RechargeActivity.class);
		loaded();
		type(again, R.id.rech_money, "20");
		type(again, R.id.password, "abc123");
		click(again, R.id.rech_commit);
		// Waits until the server holds the second withdrawal; otherwise the pull below could load
		// the list without it.
		waitFor("the second withdrawal", () -> user.withdrawals.size() == 2);
		ListView list = records.findViewById(R.id.recharge_listview);
		pull(list);
		waitFor("both records", () -> text(records).contains("20.00"));
		// Child 0 is XListView's header, so child 1 is the top row: the new 20.00 withdrawal,
		// since the newest comes first.
		TextView remark = list.getChildAt(1).findViewById(R.id.rech_item_remark);
		assertEquals("处理中", remark.getText().toString());
		// The grey has to be set again on this reused row, or the red of 已到账 would stay.
		assertEquals(Color.parseColor("#666666"), remark.getCurrentTextColor());
	}

	/** PacketActivity → 交易密码, with the SMS code asked for and typed in. */
	private PacketPasswordActivity passwordScreen(int getCode, int code) {
		PacketActivity wallet = wallet();
		click(wallet, R.id.packet_bn_pwd);
		PacketPasswordActivity screen = next(wallet, PacketPasswordActivity.class);
		// getCode and code are ids on the set form (pack_one_*) or the change form (pack_two_*);
		// the code typed is the latest one the server sent to MOBILE.
		click(screen, getCode);
		waitFor("the SMS code", () -> server.lastSmsCode(MOBILE) != null);
		type(screen, code, server.lastSmsCode(MOBILE));
		return screen;
	}

	@Test
	public void setAndChangeTheWalletPassword() {
		ProfileAct profile = start(ProfileAct.class);
		click(profile, R.id.password);
		FragmentAct fragments = next(profile, FragmentAct.class);
		loaded();
		click(fragments, R.id.cuppass_set);
		type(fragments, R.id.code, "123456");
		type(fragments, R.id.password, "abc123");
		// Only the mismatched confirmation is asserted here, abc124 against abc123.
		type(fragments, R.id.password_confirm, "abc124");
		click(fragments, R.id.submit);
		assertTrue(dialogText().contains("两次密码不一致"));

		PacketPasswordActivity set = passwordScreen(R.id.pack_one_getcode, R.id.pack_one_code);
		type(set, R.id.pack_one_pwd, "abc123");
		type(set, R.id.pack_one_repwd, "abc123");
		click(set, R.id.pack_one_commit);
		waitFor("the new password", () -> Store.oneWay("abc123").equals(user.walletPwd) && set.isFinishing());
		assertTrue(toastText().contains("设置密码成功"));

		PacketPasswordActivity change = passwordScreen(R.id.pack_two_getcode, R.id.pack_two_code);
		// The change form needs the old password, abc123 as set just above.
		type(change, R.id.pack_two_oldpwd, "abc123");
		type(change, R.id.pack_two_newpwd, "xyz789");
		type(change, R.id.pack_two_newpwd_re, "xyz789");
		click(change, R.id.pack_two_commit);
		waitFor("the changed password", () -> Store.oneWay("xyz789").equals(user.walletPwd) && change.isFinishing());
		assertTrue(toastText().contains("修改密码成功"));
	}

	/** Leaving the password screen while its get-code countdown runs stops the countdown. */
	@Test
	public void leavingStopsTheCodeCountdown() throws Exception {
		// Built as a controller with screen(...).setup() rather than start(), so the test can
		// destroy the screen later; the number goes in under mobile_phone.
		ActivityController<PacketPasswordActivity> left = screen(PacketPasswordActivity.class,
				new Intent(app, PacketPasswordActivity.class).putExtra("mobile_phone", MOBILE)).setup();
		Button getCode = left.get().findViewById(R.id.pack_one_getcode);
		click(left.get(), R.id.pack_one_getcode);
		waitFor("the countdown", () -> getCode.getText().toString().endsWith("秒后重发"));
		assertStillAfterDestroy(left, getCode);
	}

	@Test
	public void bindAndUnbindABankCard() {
		PacketActivity wallet = wallet();
		click(wallet, R.id.packet_bn_bank);
		BankBindActivity bind = next(wallet, BankBindActivity.class);
		click(bind, R.id.bank_b_commit);
		assertTrue(toastText().contains("请输入银行卡号"));
		click(bind, R.id.bank_b_name_view);
		// Kept for result(), which needs the intent that opened the bank list.
		Intent started = shadowOf(bind).peekNextStartedActivity();
		BankListActivity banks = next(bind, BankListActivity.class);
		waitFor("the banks", () -> text(banks).contains("招商银行"));
		// Tapping a bank finishes the list with that choice, which result() then passes to the
		// bind screen.
		tap(banks.getWindow().getDecorView(), "招商银行");
		result(bind, started, banks);
		type(bind, R.id.bank_b_num, "6222001234567890");
		type(bind, R.id.bank_b_username, "张三");
		click(bind, R.id.getcode);
		waitFor("the SMS code", () -> server.lastSmsCode(MOBILE) != null);
		type(bind, R.id.code, server.lastSmsCode(MOBILE));
		click(bind, R.id.bank_b_commit);
		waitFor("the bound card", () -> user.bank != null && text(bind).contains("尾号7890"));
		assertEquals("招商银行", user.bank.optString("bank_name"));

		click(bind, R.id.bank_u_commit);
		assertTrue(dialogText().contains("确定要解除绑定该银行卡吗？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bee_dialog_positive).performClick();
		waitFor("the unbinding", () -> user.bank == null && text(bind).contains("绑定银行卡"));
	}

	@Test
	public void myRedPackets() {
		ProfileAct profile = start(ProfileAct.class);
		click(profile, R.id.envelope);
		RedPaperListActivity packets = next(profile, RedPaperListActivity.class);
		// Nothing is seeded here, so the 20.00 新人红包 comes with the account itself.
		waitFor("the sign-up red packet", () -> text(packets).contains("新人红包") && text(packets).contains("20.00"));
		tap(packets.getWindow().getDecorView(), "新人红包");
		assertEquals(EcmobileMainActivity.class.getName(), shadowOf(packets).getNextStartedActivity().getComponent().getClassName());
		// The 历史 tab does not list the packet, and the Store still holds exactly one bonus
		// afterwards.
		tap(packets.getWindow().getDecorView(), "历史");
		waitFor("the empty history", () -> !text(packets).contains("新人红包"));
		assertEquals(1, user.bonuses.size());
	}
}
