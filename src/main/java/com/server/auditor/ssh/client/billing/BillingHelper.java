package com.server.auditor.ssh.client.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The app's side of Play Billing: connects to the store, reports when it is ready and when an
 * active subscription is found or bought.
 */
public class BillingHelper {

    private final BillingClient billingClient;
    private BillingHelperListener listener;
    private boolean ready;

    public BillingHelper(Activity activity) {
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ready = true;
                    if (listener != null) {
                        listener.onBillingReady();
                    }
                    billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS,
                            (result, purchases) -> onPurchasesUpdated(result, purchases));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                ready = false;
            }
        });
    }

    public void setListener(BillingHelperListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Purchases come back through the store's listener; no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && !purchases.isEmpty() && listener != null) {
            listener.onSubscriptionPurchased();
        }
    }
}
