package com.server.auditor.ssh.client.billing;

/**
 * Told when a subscription was bought, and (registered on the event bus by BillingHelper) when one
 * was restored.
 */
public interface BillingListener extends SubscriptionUpdateListener {
    void onSubscriptionPurchased();
}
