/*
 * Singleton for Google Play purchases. goToBuy first posts an order to the server, and only when
 * that succeeds opens the Play flow for the product. Play reports back through onPurchasesUpdated,
 * and each purchase is sent to the server with its token, signature and JSON for checking. goToBuy
 * stores uid and orderId and payCheck reads them later, so a check always carries the values of
 * the most recent goToBuy. Each step reports to the BuyListener when one is set.
 */
package com.zenvetro.sdk.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.ApiUrl;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.utils.SPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play 支付：先向服务器下单，再发起 Google Play 购买，购买结果交服务器校验发奖。
 */
public class GooglePayManageNew implements BillingClient.PurchasesUpdatedListener {
    private static final String TAG = "SDK***GooglePayManageNew";

    private static GooglePayManageNew instance;
    /**
     * Optional; every call to it is null-checked.
     */
    private BuyListener buyListener;
    /**
     * Created on the first successful order, with the application context and this object as the
     * purchase listener. It is reused until dispose.
     */
    private BillingClient billingClient;
    private String uid;
    private String orderId;

    public interface BuyListener {
        void orderSuccess();

        void orderFail();

        void payCheckSuccess();

        void payCheckFail();
    }

    private GooglePayManageNew() {
    }

    public static GooglePayManageNew getInstance() {
        if (null == instance) {
            instance = new GooglePayManageNew();
        }
        return instance;
    }

    public void setBuyListener(BuyListener buyListener) {
        this.buyListener = buyListener;
    }

    /**
     * 下单；uid 为空时取已登录的 uid。amount 和 goodsId 不是数字时按 0 下单。
     */
    public void goToBuy(final Activity activity, final String productId, String uid, String orderId, String currency,
                        String goodsId, String roleName, String amount, String extParams) {
        // A null or empty uid falls back to the saved login uid, which is empty when nobody is
        // logged in.
        if (TextUtils.isEmpty(uid)) {
            uid = (String) SPUtils.getParam(Constant.ctx, Constant.SP_KEY_UID, "");
        }
        this.uid = uid;
        this.orderId = orderId;
        String sid = (String) SPUtils.getParam(Constant.ctx, Constant.SP_KEY_SID, "");
        // Seconds since the epoch, narrowed to an int.
        int time = (int) (System.currentTimeMillis() / 1000);

        // sid, amount and goodsId go through number(): "4.99" stays 4.99, "abc" becomes 0, and a
        // sid of "12.7" is cut to 12 by the int cast. GAME_ID goes through Integer.parseInt, so a
        // non-numeric GAME_ID throws here before any request is sent.
        new XCloudService() {
            @Override
            public void onSuccess(String info) {
                // Fires before the Play flow opens and only means that the server accepted the
                // order.
                if (buyListener != null) buyListener.orderSuccess();
                if (billingClient == null) {
                    billingClient = new BillingClient(activity.getApplicationContext(), GooglePayManageNew.this);
                }
                billingClient.launchBillingFlow(activity, productId);
            }

            @Override
            public void onFail(String error) {
                Log.w(TAG, "order: " + error);
                if (buyListener != null) buyListener.orderFail();
            }
        }.order(uid, (int) number(sid), Integer.parseInt(Constant.GAME_ID), Constant.APP_ID, orderId, number(amount),
                currency, 0, (int) number(goodsId), Constant.CHANNEL, extParams, time, productId, roleName);
    }

    /**
     * 购买结果：成功的购买交服务器校验，未支付或取消即失败
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Reports one payCheckFail however the purchase ended. An OK code with an empty list
        // reports nothing.
        if (responseCode != BillingClient.OK || purchases == null) {
            if (buyListener != null) buyListener.payCheckFail();
            return;
        }
        // Each purchase gets its own server check and its own callback, so several purchases give
        // several callbacks.
        for (Purchase purchase : purchases) {
            payCheck(purchase);
        }
    }

    private void payCheck(Purchase purchase) {
        Map<String, String> map = new HashMap<>();
        // uid and orderId come from the last goToBuy, not from the purchase.
        map.put("uid", uid);
        map.put("game_order", orderId);
        map.put("order_id", purchase.getOrderId());
        map.put("product_id", purchase.getProductId());
        map.put("purchase_token", purchase.getPurchaseToken());
        map.put("data", purchase.getOriginalJson());
        map.put("signature", purchase.getSignature());
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        String[] args = map.keySet().toArray(new String[0]);
        APIUser.ins().sendPayParam(map, args, ApiUrl.PayCheck_Google_URL, ApiUrl.PayCheck_Google_URL, new BaseJsonRes() {
            @Override
            public void onMySuccess(String msg) {
                if (buyListener != null) buyListener.payCheckSuccess();
            }

            @Override
            public void onMyFailure(String msg) {
                Log.w(TAG, "payCheck: " + msg);
                if (buyListener != null) buyListener.payCheckFail();
            }
        });
    }

    /**
     * 结束 Google Play 连接
     */
    public void dispose(Activity activity) {
        // Does nothing when no client was made. After this, the next successful order makes a new
        // client.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * "10" gives 10.0, "9.99" gives 9.99, and "x" gives 0.
     */
    private static float number(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
