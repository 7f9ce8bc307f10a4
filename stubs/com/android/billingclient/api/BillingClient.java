/** Stand-in for Google Play billing (not reachable here): answers unpaid; only a test's own call (payNextForTest) makes it pay. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private static boolean payNext;
    private static int orderCount;

    private final PurchasesUpdatedListener listener;
    /**
     * Starts ready with no startConnection call, unlike Play Billing, where isReady stays false
     * until a connection is set up.
     */
    private boolean ready = true;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void payNextForTest(boolean pay) {
        payNext = pay;
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void launchBillingFlow(Activity activity, final String productId) {
        final boolean pay = payNext;
        // The flag is cleared on every launch, so one payNextForTest(true) pays only the next
        // flow.
        payNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!pay) {
                    listener.onPurchasesUpdated(USER_CANCELED, null);
                    return;
                }
                orderCount++;
                String token = UUID.randomUUID().toString();
                String json = "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}";
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(new Purchase("GPA." + orderCount, productId, token, json, ""));
                listener.onPurchasesUpdated(OK, purchases);
            }
        });
    }
}
