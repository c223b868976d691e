// Stand-in for the Play Billing client library (com.android.billingclient:billing 4.x): a listener.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
