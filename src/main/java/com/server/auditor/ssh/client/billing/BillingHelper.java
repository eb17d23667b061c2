package com.server.auditor.ssh.client.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of Play Billing: connects to the store, reports when it is ready and when an
 * active subscription is found or bought.
 */
public class BillingHelper {

    /**
     * The store's product for each subscription period (as SubscriptionPeriodResolver reads them).
     */
    private static final Map<String, String> PRODUCTS = Map.of("monthly", "monthly_v5_9.99", "yearly", "annual_v5_99.00");

    private final Activity activity;
    private final BillingClient billingClient;
    private final Map<String, SkuDetails> products = new HashMap<>();
    private BillingHelperListener listener;
    private Listener readyListener;
    private final List<BillingListener> purchaseListeners = new CopyOnWriteArrayList<>();
    private boolean ready;
    private String purchaseSku;
    private String subscriptionSku;

    public BillingHelper(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(new ArrayList<>(PRODUCTS.values()))
                            .setType(BillingClient.ProductType.SUBS).build(), (result, details) -> onProductsListed(details));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                ready = false;
            }
        });
    }

    /**
     * Ready once the store listed its products (and their prices).
     */
    private void onProductsListed(List<SkuDetails> details) {
        for (SkuDetails product : details) {
            products.put(product.getSku(), product);
        }
        ready = true;
        if (listener != null) {
            listener.onBillingReady();
        }
        if (readyListener != null) {
            readyListener.onBillingReady();
        }
        billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS,
                (result, purchases) -> onPurchasesUpdated(result, purchases));
    }

    public void setListener(BillingHelperListener listener) {
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.readyListener = listener;
    }

    /**
     * The listener hears of purchases, and of restored subscriptions on the event bus, until
     * unregistered.
     */
    public void registerListener(BillingListener listener) {
        purchaseListeners.add(listener);
        if (!EventBus.getDefault().isRegistered(listener)) {
            EventBus.getDefault().register(listener);
        }
    }

    public void unregisterListener(BillingListener listener) {
        purchaseListeners.remove(listener);
        EventBus.getDefault().unregister(listener);
    }

    public void dispose() {
        billingClient.endConnection();
    }

    /**
     * The price the store lists for the period's product; empty when it lists none.
     */
    public String getPrice(String period) {
        SkuDetails product = products.get(PRODUCTS.get(period));
        return product != null ? product.getPrice() : "";
    }

    public String getFormattedPrice(String period) {
        return getPrice(period);
    }

    /**
     * How much of twelve monthly payments the yearly price saves, e.g. "-17%"; empty without
     * both prices.
     */
    public String getSaveTitle(String monthlyPrice, String yearlyPrice) {
        try {
            double monthly = Double.parseDouble(monthlyPrice.replaceAll("[^0-9.]", ""));
            double yearly = Double.parseDouble(yearlyPrice.replaceAll("[^0-9.]", ""));
            return "-" + Math.round(100 - yearly * 100 / (monthly * 12)) + "%";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * A purchase started or pending, not yet acknowledged; null when none.
     */
    public String getPurchaseSku() {
        return purchaseSku;
    }

    /**
     * The product of the active subscription the store reported; null when none.
     */
    public String getSubscriptionSku() {
        return subscriptionSku;
    }

    public void startPurchase(String period) {
        if (!getPrice(period).isEmpty()) {
            purchaseSku = period;
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(products.get(PRODUCTS.get(period))).build());
        }
    }

    public void resetPurchase() {
        purchaseSku = null;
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
                && purchases != null && !purchases.isEmpty()) {
            subscriptionSku = purchases.get(0).getProducts().isEmpty() ? null : purchases.get(0).getProducts().get(0);
            purchaseSku = null;
            if (listener != null) {
                listener.onSubscriptionPurchased();
            }
            for (BillingListener purchaseListener : purchaseListeners) {
                purchaseListener.onSubscriptionPurchased();
            }
        } else if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // The purchase flow ended without a purchase.
            purchaseSku = null;
        }
    }

    /**
     * Told when the store connection is ready.
     */
    public interface Listener {
        void onBillingReady();
    }
}
