package com.server.auditor.ssh.client.synchronization;

/**
 * Posted when a bought subscription could not be restored on the account.
 */
public class SubscriptionNotRestoredEvent {
}
