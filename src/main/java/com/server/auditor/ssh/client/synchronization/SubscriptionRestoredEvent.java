package com.server.auditor.ssh.client.synchronization;

/**
 * Posted on the event bus when a bought subscription was restored to the account.
 */
public class SubscriptionRestoredEvent {
}
