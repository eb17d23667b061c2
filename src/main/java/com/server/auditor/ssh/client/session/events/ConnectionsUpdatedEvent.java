package com.server.auditor.ssh.client.session.events;

/**
 * Posted when the stored or running connections changed.
 */
public class ConnectionsUpdatedEvent {
}
