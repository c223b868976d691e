// Stand-in for the Play Billing client library (com.android.billingclient:billing 4.x): the answer code of a call.
package com.android.billingclient.api;

public final class BillingResult {
    static final int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;
    /**
     * Keeps only the code; the library's result also carries a debug message.
     */
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
