// Stands in for Play Billing's BillingClient: it connects at once, lists the products a caller gave it with setProducts
// (the store's catalogue, with prices), and answers that nothing is bought: every purchase flow ends unpaid; only a
// test's own call to setTestPurchases adds purchases (which the store then reports, and a flow for their product ends with).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static final List<SkuDetails> products = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * For tests only: the purchases the store reports from now on (none by default).
     */
    public static synchronized void setTestPurchases(List<Purchase> purchases) {
        testPurchases.clear();
        if (purchases != null) {
            testPurchases.addAll(purchases);
        }
    }

    /**
     * The products the store lists from now on, with their prices (none by default).
     */
    public static synchronized void setProducts(List<SkuDetails> listed) {
        products.clear();
        if (listed != null) {
            products.addAll(listed);
        }
    }

    private static synchronized List<SkuDetails> listedProducts(List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products) {
            if (skus.contains(product.getSku())) {
                found.add(product);
            }
        }
        return found;
    }

    private static synchronized List<Purchase> currentPurchases() {
        return Collections.unmodifiableList(new ArrayList<>(testPurchases));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        mainHandler.post(() -> listener.onQueryPurchasesResponse(
                new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
                ready && ProductType.SUBS.equals(productType) ? currentPurchases() : Collections.emptyList()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mainHandler.post(() -> listener.onSkuDetailsResponse(
                new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
                ready ? listedProducts(params.getSkusList()) : Collections.emptyList()));
    }

    /**
     * No payment is made here: the flow ends at once with nothing bought, unless a test's own
     * setTestPurchases holds a purchase of the flow's product, which the flow then reports.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : currentPurchases()) {
            if (params.getSkuDetails() != null && purchase.getProducts().contains(params.getSkuDetails().getSku())) {
                bought.add(purchase);
            }
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(
                bought.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), bought.isEmpty() ? null : bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
