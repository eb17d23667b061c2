package com.server.auditor.ssh.client.events.connections;

/**
 * Posted on the bus when terminal sessions were opened or closed.
 */
public class ConnectionsChangedEvent {
}
