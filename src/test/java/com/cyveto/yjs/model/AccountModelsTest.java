/*
 * Drives the account, cart, order and wallet models through the shared test base's reply helper,
 * which runs one model call against the test server and returns its JSON reply. Each test then
 * checks both the model's fields and the server's Store records. The helpers build state in a
 * fixed order: user() logs in, then addAddress() and addToCart() must come before placeOrder(),
 * because checkout orders whatever the cart holds. Server-side changes such as expiring a cart or
 * crediting a balance go straight through server.store or server.admin.
 */
package com.cyveto.yjs.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.server.Store;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The account, cart, order and wallet models against the stand-in server, as the screens call them. */
public class AccountModelsTest extends ShopTestBase {

    private static final String MOBILE = "13900000001";

    /**
     * Logs in first so the store is sure to hold a record for this mobile. The record returned is
     * the live one the server edits, so tests can read its cart, balance and state after each
     * call.
     */
    private Store.User user() {
        login(MOBILE);
        return server.store.usersByMobile.get(MOBILE);
    }

    /**
     * Reads the server's error text from a reply's status object. optJSONObject yields null when
     * status is missing, so a reply without one fails the test here with a NullPointerException.
     */
    private static String desc(JSONObject jo) {
        return jo.optJSONObject("status").optString("error_desc");
    }

    private void addToCart(int goodsId) {
        GoodDetailModel m = new GoodDetailModel(app);
        // Adds one unit with no attributes chosen. Two calls for the same goods grow one cart line
        // rather than adding a second, as theCartCountsItsGoodsAndHoldsThem checks.
        reply(m, ProtocolConst.CARTCREATE, () -> m.cartCreate(goodsId, new ArrayList<Integer>(), 1));
    }

    private void addAddress() {
        Model m = new Model(app);
        reply(m, ProtocolConst.ADDRESS_ADD, () -> m.fetch(false, ProtocolConst.ADDRESS_ADD, Map.of("consignee", "张三",
                "mobile", MOBILE, "province", "1", "city", "11", "district", "111", "address", "建国路1号")));
    }

    /** Orders the cart paid by payId (2 on delivery, 3 WeChat), telling a wrong total, and returns the new order. */
    private Store.Order placeOrder(String payId) {
        ShoppingCartModel cart = new ShoppingCartModel(app);
        reply(cart, ProtocolConst.FLOW_DOWN, () -> cart.flowDone(payId, new JSONArray(), "0", "", "", "", "", 1f,
                null, null, 0, "", null, null));
        // The new order is read back as the last one in the store, which holds only if the
        // checkout above succeeded and no other order was added meanwhile.
        return server.store.orders.get(server.store.orders.size() - 1);
    }

    @Test
    public void aLoginTakesTheCodeTheServerSentAndRefusesAWrongOne() {
        String mobile = "13900000002";
        Model m = new Model(app);
        reply(m, ProtocolConst.SMS_SEND, () -> m.fetch(false, ProtocolConst.SMS_SEND, Map.of("mobile", mobile), false));
        String code = server.lastSmsCode(mobile);
        // Picks a code that surely differs from the one sent: if the sent code happens to equal
        // the usual wrong guess, the other guess is used.
        String wrong = code.equals("000000") ? "111111" : "000000";
        JSONObject refused = reply(m, ProtocolConst.LOGIN, () -> m.fetch(false, ProtocolConst.LOGIN,
                Map.of("mobile", mobile, "mobile_code", wrong), false));
        assertEquals("验证码错误", desc(refused));
        JSONObject ok = reply(m, ProtocolConst.LOGIN, () -> m.fetch(false, ProtocolConst.LOGIN,
                Map.of("mobile", mobile, "mobile_code", code), false));
        // A successful login's session uid must equal the id of the store's user for this mobile.
        assertEquals(String.valueOf(server.store.usersByMobile.get(mobile).id),
                ok.optJSONObject("data").optJSONObject("session").optString("uid"));
    }

    @Test
    public void theCartCountsItsGoodsAndHoldsThem() {
        Store.User u = user();
        addToCart(1);
        addToCart(1);
        ShoppingCartModel cart = new ShoppingCartModel(app);
        reply(cart, ProtocolConst.CART_LIST, cart::cartList);
        assertEquals(2, cart.goods_num);
        // diff_time is an absolute time in seconds, so subtracting the current second gives the
        // hold left. A fresh hold must lie in the last minute below twenty, for example 1199
        // seconds, and at most 1200.
        long left = cart.diff_time - System.currentTimeMillis() / 1000;
        assertTrue("hold " + left, left > 19 * 60 && left <= 20 * 60);
        // Two adds of the same goods give goods_num 2 but only one line in the store's cart.
        assertEquals(1, u.cart.size());
    }

    @Test
    public void theCartIsClearedWhenItsHoldRunsOut() {
        Store.User u = user();
        addToCart(1);
        ShoppingCartModel cart = new ShoppingCartModel(app);
        reply(cart, ProtocolConst.CART_LIST, cart::cartList);
        // Moves the hold one second into the past directly on the store, so the next time query
        // finds it expired and empties the cart.
        u.cartExpiry = System.currentTimeMillis() - 1000;
        reply(cart, ProtocolConst.CART_TIME, cart::featchCarTime);
        assertEquals(0, cart.goods_num);
        assertTrue(u.cart.isEmpty());
    }

    @Test
    public void aCheckoutOrdersTheCartAtTheServersTotal() {
        Store.User u = user();
        addAddress();
        addToCart(2);
        ShoppingCartModel cart = new ShoppingCartModel(app);
        reply(cart, ProtocolConst.CHECKORDER, () -> cart.checkOrder(0, false, ""));
        // checkOrder prices the cart on the server, and the order placed afterwards must carry
        // that same 171 whatever total the client sends.
        assertEquals(171, cart.balancePrice.amount, 0.001);
        Store.Order o = placeOrder("3");
        assertEquals(171, o.amount, 0.001);
        assertEquals("unconfirmed", o.state);
        assertTrue(u.cart.isEmpty());
    }

    @Test
    public void anOrderIsCancelledReceivedAndDeleted() {
        user();
        addAddress();
        OrderModel m = new OrderModel(app);
        addToCart(2);
        Store.Order unpaid = placeOrder("3");
        reply(m, ProtocolConst.ORDER_CANCLE, () -> m.orderCancle(unpaid.id));
        assertEquals("canceled", unpaid.state);
        addToCart(1);
        Store.Order cod = placeOrder("2");
        // server.admin returns null when the action succeeds. The order is shipped here before its
        // receipt is confirmed below.
        assertNull(server.admin("ship", String.valueOf(cod.id)));
        reply(m, ProtocolConst.AFFIRMRECEIVED, () -> m.affirmReceived(cod.id));
        assertEquals("finished", cod.state);
        reply(m, ProtocolConst.ORDER_DELETE, () -> m.orderDelete(String.valueOf(cod.id)));
        assertTrue(cod.deleted);
    }

    @Test
    public void aWalletPaymentTakesTheBalanceOrIsRefused() {
        Store.User u = user();
        // Store.oneWay gives the stored form the server compares against, so the wallet check sees
        // the same password the test pays with.
        u.walletPwd = Store.oneWay("123456");
        server.admin("credit", u.id + ":100");
        addAddress();
        addToCart(2);
        Store.Order o = placeOrder("3");
        PayModel m = new PayModel(app);
        // A wrong password is refused first. Then, with only 100 credited against the 171 order,
        // the right password still fails for lack of balance.
        assertEquals("交易密码错误", desc(reply(m, ProtocolConst.BALANCE_PAY, () -> m.balancePay(o.id, "654321"))));
        assertEquals("余额不足", desc(reply(m, ProtocolConst.BALANCE_PAY, () -> m.balancePay(o.id, "123456"))));
        server.admin("credit", u.id + ":100");
        reply(m, ProtocolConst.BALANCE_PAY, () -> m.balancePay(o.id, "123456"));
        // The second credit brings the balance to 200, and paying the 171 order leaves 29.
        assertEquals(29, u.balance, 0.001);
        assertEquals("await_ship", o.state);
    }

    @Test
    public void aWithdrawalFreezesMoney() throws Exception {
        Store.User u = user();
        u.walletPwd = Store.oneWay("123456");
        u.bank = new JSONObject().put("bank_name", "招商银行").put("bank_num", "6225880112345678").put("bank_username", "张三");
        server.admin("credit", u.id + ":100");
        RechargeDetailModel m = new RechargeDetailModel(app);
        reply(m, ProtocolConst.COMMIT_RECHARGE, () -> m.commitRecharge("30", "123456"));
        assertEquals(1, m.responseStatus.succeed);
        // Withdrawing 30 from a balance of 100 leaves 70 spendable in the packet info, with the 30
        // held in the user's frozen sum.
        PacketModel packet = new PacketModel(app);
        reply(packet, ProtocolConst.PACEKT_INFO, packet::getPacketInfo);
        assertEquals(70, packet.kprice, 0.001);
        assertEquals(30, u.frozen, 0.001);
    }

    @Test
    public void aBankCardIsBoundAndUnbound() {
        Store.User u = user();
        Model sms = new Model(app);
        // The bind call checks an SMS code, so one is sent to the user's own mobile first and read
        // back from the server.
        reply(sms, ProtocolConst.SMS_SEND, () -> sms.fetch(false, ProtocolConst.SMS_SEND, Map.of("mobile", MOBILE), false));
        BankModel m = new BankModel(app);
        reply(m, ProtocolConst.BANK_BIND, () -> m.bindBank(0, "招商银行", "6225880112345678", "张三", server.lastSmsCode(MOBILE)));
        PacketModel packet = new PacketModel(app);
        reply(packet, ProtocolConst.PACEKT_INFO, packet::getPacketInfo);
        assertEquals("6225880112345678", packet.bank_account);
        // The unbind reply is awaited with the same BANK_BIND key as the bind. Afterwards the
        // store keeps no bank record for the user.
        reply(m, ProtocolConst.BANK_BIND, () -> m.unbindBank(1));
        assertNull(u.bank);
    }
}
