/*
 * Checks payment from the game's gameDoPay call. An order is posted to /Api/order, a paid purchase
 * is checked at /Googlepay/check, and every attempt ends in a payCallback: message back to the
 * game. pay sends one order and waits for the expected running total of callbacks, and logged
 * looks for outcome messages under the TheGameLog tag. Posted forms are checked field by field and
 * by their sign.
 */
package com.zenvetro.sdk.pay;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.zenvetro.TestBase;
import com.zenvetro.ninjaworldh5.gp.MainActivity;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.utils.SPUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PayTest extends TestBase {
    /**
     * Maps onto the order form as orderId to game_order, goodsId to game_good_id, roleName to
     * role_name and extParams to data, with no currency given.
     */
    private static final String ORDER = "{\"productId\":\"gold\",\"uid\":\"u7\",\"orderId\":\"G1\",\"goodsId\":\"3\","
            + "\"roleName\":\"Hero\",\"amount\":\"9.99\",\"extParams\":\"x\"}";

    private EgretNativeAndroid pay(ActivityController<MainActivity> screen, String order, int callbacks) {
        EgretNativeAndroid game = runtime(screen.get());
        game.callFromGame("gameDoPay", order);
        // game.sent builds up across calls on the same screen, so a second pay in a test passes 2,
        // and every entry must be payCallback:.
        waitFor(() -> game.sent.size() == callbacks);
        assertEquals(Collections.nCopies(callbacks, "payCallback:"), game.sent);
        return game;
    }

    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("TheGameLog").stream().anyMatch(l -> l.msg.equals(msg));
    }

    private static String fields(Map<String, String> form, String names) {
        StringJoiner values = new StringJoiner(" ");
        for (String name : names.split(" ")) values.add(form.get(name));
        return values.toString();
    }

    /**
     * Rebuilds the sign from every field except sign and the servers' _path, sorted by name as
     * name=value& and followed by the pay key, then hashed with MD5 twice. For example, a=1 and
     * b=2 give md5(md5("a=1&b=2&YOUR_PAY_KEY")).
     */
    private static void assertSigned(Map<String, String> form) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String name : new TreeSet<>(form.keySet()))
            if (!name.equals("sign") && !name.equals("_path")) text.append(name + "=" + form.get(name) + "&");
        assertEquals(md5(md5(text + "YOUR_PAY_KEY")), form.get("sign"));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // %032x pads to 32 hex digits and keeps the leading zeros that BigInteger drops.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void gameOrderIsSignedAndUnpaidOrRefusedOrderTellsGameFailure() throws Exception {
        ActivityController<MainActivity> screen = gameScreen();
        pay(screen, ORDER, 1);
        Map<String, String> order = servers.last("/Api/order");
        // With no currency in the order, USD is sent, and the channel field is fixed.
        assertEquals("u7 G1 9.99 USD 3 gold Hero x Google play", fields(order,
                "uid game_order amount currency game_good_id product_id role_name data channel"));
        assertSigned(order);
        // Without a paid purchase the order succeeds but the payment fails, and either way one
        // callback goes back to the game.
        assertTrue(logged("下单成功") && logged("支付失败") && !logged("支付成功"));

        // A refused order fails before billing and still sends one more callback.
        servers.answers.put("/Api/order", "{\"status\":\"500\"}");
        pay(screen, ORDER, 2);
        assertTrue(logged("下单失败"));
    }

    @Test
    public void orderWithoutUidOrNumbersUsesStoredUidAndZero() {
        ActivityController<MainActivity> screen = gameScreen();
        SPUtils.putParam(Constant.ctx, Constant.SP_KEY_UID, "u9");
        pay(screen, "{\"amount\":\"a\",\"goodsId\":\"b\",\"currency\":\"BRL\"}", 1);
        // Amounts and ids that aren't numbers become 0.0 and an empty game_good_id, uid falls back
        // to the stored SP_KEY_UID, and the order's own currency BRL is kept.
        assertEquals("u9 0.0  BRL", fields(servers.last("/Api/order"), "uid amount game_good_id currency"));
    }

    @Test
    public void paidPurchaseIsCheckedAndRefusedCheckFails() throws Exception {
        ActivityController<MainActivity> screen = gameScreen();
        // Set before each pay that should be paid, including the second one below.
        BillingClient.payNextForTest(true);
        pay(screen, ORDER, 1);
        Map<String, String> check = servers.last("/Googlepay/check");
        assertEquals("u7 G1 gold", fields(check, "uid game_order product_id"));
        // The check carries an order id starting with GPA. and the purchase data, which includes
        // the purchase token.
        assertTrue(check.get("order_id").startsWith("GPA.") && check.get("data").contains(check.get("purchase_token")));
        assertSigned(check);
        assertTrue(logged("支付成功") && !logged("支付失败"));

        servers.answers.put("/Googlepay/check", "{\"status\":\"500\"}");
        BillingClient.payNextForTest(true);
        pay(screen, ORDER, 2);
        assertTrue(logged("支付失败"));
    }

    @Test
    public void destroyingGameScreenEndsBilling() {
        ActivityController<MainActivity> screen = gameScreen();
        pay(screen, ORDER, 1);
        // billingClient is a private field, so it is read by reflection.
        BillingClient billing = ReflectionHelpers.getField(GooglePayManageNew.getInstance(), "billingClient");
        assertTrue(billing.isReady());
        // Pause and stop come first to keep the lifecycle order, and destroy must leave the client
        // not ready.
        screen.pause().stop().destroy();
        assertFalse(billing.isReady());
    }

    @Test
    public void sdkScreenPayButtonToastsOrderAndUnpaid() {
        // The sdk screen's own pay button orders in BRL; with no paid purchase it toasts the order
        // result first and then the unpaid one.
        com.zenvetro.sdk.MainActivity sdk = Robolectric.setupActivity(com.zenvetro.sdk.MainActivity.class);
        sdk.findViewById(com.zenvetro.sdk.R.id.tv_googlePay).performClick();
        waitFor(() -> ShadowToast.showedToast("发奖未成功"));
        assertTrue(ShadowToast.showedToast("订单生成成功"));
        assertEquals("BRL", servers.last("/Api/order").get("currency"));
    }
}
