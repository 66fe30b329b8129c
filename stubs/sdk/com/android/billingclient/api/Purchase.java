// Stand-in for Play Billing's Purchase (2.x): a bought SKU (state PURCHASED) with its order id,
// purchase token and time; the original JSON holds the same fields.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final String purchaseToken;

    Purchase(String orderId, String sku, long purchaseTime, String purchaseToken) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * This stub always reports PURCHASED, unlike Play Billing, where a purchase awaiting payment
     * reports PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * This stub builds the JSON from its own fields, whereas Play Billing returns the JSON string
     * the service sent.
     */
    public String getOriginalJson() {
        try {
            return new JSONObject()
                    .put("orderId", orderId)
                    .put("productId", sku)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseToken", purchaseToken)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
