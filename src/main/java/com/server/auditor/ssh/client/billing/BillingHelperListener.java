/*
 * Told when the store's products are listed and when a subscription is reported.
 */
package com.server.auditor.ssh.client.billing;

public interface BillingHelperListener {
    void onBillingReady();

    void onSubscriptionPurchased();
}
