// Stand-in for the Play Billing client library (com.android.billingclient:billing 4.x): an owned purchase.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private final String sku, token;
    boolean acknowledged;

    Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    /** 1 = PURCHASED */
    public int getPurchaseState() {
        // Always purchased; the library reads the state from the purchase data and can report
        // pending.
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return token;
    }
}
