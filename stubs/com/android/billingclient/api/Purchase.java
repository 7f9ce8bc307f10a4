/** Stand-in for a Google Play billing purchase (not reachable here): a plain holder of its fields. */
package com.android.billingclient.api;

public class Purchase {

    private final String orderId;
    private final String productId;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;

    /**
     * The fields are kept as given, not read from originalJson as Play's Purchase does, so the two
     * can disagree.
     */
    public Purchase(String orderId, String productId, String purchaseToken, String originalJson, String signature) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
