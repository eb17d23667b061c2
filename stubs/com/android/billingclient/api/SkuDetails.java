// Stands in for Play Billing's SkuDetails: a product the store lists, with its formatted price.
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
