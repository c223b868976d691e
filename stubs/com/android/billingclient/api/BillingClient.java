// Stand-in for the Play Billing client library (com.android.billingclient:billing 4.x): the client.
// It connects, offers the one in-app product "remove_ads" with a price, owns nothing, and a purchase
// flow ends cancelled (unpaid). Only a test's own call to reportPurchaseForTest makes it report an owned
// purchase. Answers arrive on the main thread, as the library delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    static final String PRODUCT = "remove_ads";
    static final String PRICE = "$1.99";

    // Purchases of the store account, shared by every client (the store keeps them, not the app)
    private static final List<Purchase> owned = new ArrayList<>();
    // The app's current client, the one a completed purchase flow reports to
    private static BillingClient current;
    private static boolean unavailable;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        current = this;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks only the listener. The library's build also throws IllegalArgumentException
         * unless enablePendingPurchases was called, and that call does nothing here.
         */
        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = !unavailable;
            stateListener.onBillingSetupFinished(new BillingResult(unavailable ? BillingResult.BILLING_UNAVAILABLE : BillingResult.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        if ("inapp".equals(params.getSkuType()) && params.getSkusList().contains(PRODUCT)) list.add(new SkuDetails(PRICE));
        main.post(() -> l.onSkuDetailsResponse(new BillingResult(ready ? BillingResult.OK : BillingResult.SERVICE_DISCONNECTED), list));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        // Answers OK even before startConnection has made the client ready. The library answers
        // SERVICE_DISCONNECTED with an empty list in that case.
        List<Purchase> list = "inapp".equals(skuType) ? new ArrayList<>(owned) : new ArrayList<>();
        main.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResult.OK), list));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        // Acknowledges whether or not the client is ready, where the library answers
        // SERVICE_DISCONNECTED.
        int code = BillingResult.ITEM_NOT_OWNED;
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(params.getPurchaseToken())) {
                p.acknowledged = true;
                code = BillingResult.OK;
            }
        }
        int result = code;
        main.post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(result)));
    }

    /** The purchase sheet: here the user always leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Returns OK even when the client is not ready, where the library returns
        // SERVICE_DISCONNECTED.
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResult.USER_CANCELED), null));
        return new BillingResult(BillingResult.OK);
    }

    /** Test hook: a purchase flow of sku was paid; the store account owns it, unacknowledged. */
    public static void reportPurchaseForTest(String sku) {
        Purchase p = new Purchase(sku, "token-" + sku + "-" + owned.size());
        owned.add(p);
        List<Purchase> list = new ArrayList<>();
        list.add(p);
        BillingClient c = current;
        if (c != null) c.main.post(() -> c.listener.onPurchasesUpdated(new BillingResult(BillingResult.OK), list));
    }

    /** Test hook: billing is unavailable on the device (true) or back (false). */
    public static void setUnavailableForTest(boolean value) {
        unavailable = value;
    }

    /** Test hook: the store account owns nothing again and billing is available. */
    public static void resetForTest() {
        owned.clear();
        unavailable = false;
    }
}
