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
import java.util.Collections;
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
    private Callback callback;
    private final List<BillingListener> purchaseListeners = new CopyOnWriteArrayList<>();
    private boolean ready;
    private String purchaseSku;
    private String subscriptionSku;
    private String activeSubscriptionId;

    public BillingHelper(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> onPurchasesUpdated(result, purchases, true))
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
        if (callback != null) {
            callback.onBillingInitialized();
        }
        queryPurchases();
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS,
                (result, purchases) -> onPurchasesUpdated(result, purchases, false));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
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

    /**
     * The listener hears of restored subscriptions on the event bus until unregistered; the
     * store's purchases are asked for again, as they may have changed meanwhile.
     */
    public void registerSubscribeListener(SubscriptionUpdateListener listener) {
        if (!EventBus.getDefault().isRegistered(listener)) {
            EventBus.getDefault().register(listener);
        }
        if (ready) {
            queryPurchases();
        }
    }

    public void unregisterSubscribeListener(SubscriptionUpdateListener listener) {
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

    /**
     * The listed price of the period's product as an amount and its ISO currency code; null when
     * the store lists none.
     */
    public Price getSkuDetails(String period) {
        SkuDetails product = products.get(PRODUCTS.get(period));
        return product == null ? null : new Price(product.getPriceAmountMicros() / 1_000_000.0, product.getPriceCurrencyCode());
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

    public void purchaseSubscription(String period) {
        startPurchase(period);
    }

    /**
     * Buys again the product of the active subscription, one no longer listed for sale (e.g. a
     * former price), to restore it to the account.
     */
    public void purchaseLegacySubscription() {
        if (subscriptionSku == null) {
            return;
        }
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(subscriptionSku))
                .setType(BillingClient.ProductType.SUBS).build(), (result, details) -> {
            if (!details.isEmpty()) {
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
            }
        });
    }

    /**
     * The store's id (purchase token) of the active subscription; null when none.
     */
    public String getActiveSubscriptionId() {
        return activeSubscriptionId;
    }

    /**
     * The product of the active subscription; empty when none.
     */
    public String getPurchasedSku() {
        return subscriptionSku == null ? "" : subscriptionSku;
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

    /**
     * The store's purchases, from a purchase flow (bought) or from asking the store: the first is
     * the active subscription, none means no subscription. A flow that ended without a purchase
     * leaves the subscription as it was.
     */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases, boolean bought) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // The purchase flow ended without a purchase.
            purchaseSku = null;
            return;
        }
        Purchase purchase = purchases == null || purchases.isEmpty() ? null : purchases.get(0);
        subscriptionSku = purchase == null || purchase.getProducts().isEmpty() ? null : purchase.getProducts().get(0);
        activeSubscriptionId = purchase == null ? null : purchase.getPurchaseToken();
        if (purchase == null) {
            return;
        }
        purchaseSku = null;
        if (listener != null) {
            listener.onSubscriptionPurchased();
        }
        for (BillingListener purchaseListener : purchaseListeners) {
            purchaseListener.onSubscriptionPurchased();
        }
        if (bought && callback != null) {
            callback.onPurchaseCompleted();
        }
    }

    /**
     * Told when the store connection is ready.
     */
    public interface Listener {
        void onBillingReady();
    }

    /**
     * Told when the store listed its products, and when a purchase flow bought one.
     */
    public interface Callback {
        void onBillingInitialized();

        void onPurchaseCompleted();
    }

    /**
     * A listed price: the amount and its ISO currency code.
     */
    public static final class Price {
        public final double price;
        public final String currencyCode;

        Price(double price, String currencyCode) {
            this.price = price;
            this.currencyCode = currencyCode;
        }
    }
}
