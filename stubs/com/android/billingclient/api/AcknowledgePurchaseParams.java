// Stand-in for the Play Billing client library (com.android.billingclient:billing 4.x): the acknowledgement of a purchase.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private String token;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return token;
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) {
            params.token = token;
            return this;
        }

        /**
         * No token check here; the library's build throws IllegalArgumentException when no
         * purchase token is set.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
