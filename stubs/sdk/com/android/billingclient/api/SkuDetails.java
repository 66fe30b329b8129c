// Stand-in for Play Billing's SkuDetails (2.x): a SKU and its type as the billing service answers
// them (there is no Play catalogue here, so no price or title).
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
