package com.server.auditor.ssh.client.billing;

import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;

/**
 * Told, through the event bus, when a bought subscription was restored to the account.
 */
public interface SubscriptionUpdateListener {
    void onSubscriptionUpdated(SubscriptionRestoredEvent event);
}
