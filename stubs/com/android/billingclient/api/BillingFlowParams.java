// Stand-in for the Play Billing client library (com.android.billingclient:billing 4.x): what a purchase flow sells.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            // Ignores its SkuDetails, which the library keeps as the product the flow sells.
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
