// Stand-in for the Play Billing client library (com.android.billingclient:billing 4.x): a listener.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, java.util.List<Purchase> purchases);
}
