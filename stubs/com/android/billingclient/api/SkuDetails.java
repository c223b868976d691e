// Stand-in for the Play Billing client library (com.android.billingclient:billing 4.x): a product's store listing.
package com.android.billingclient.api;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
