package com.server.auditor.ssh.client.models.connections;

/**
 * remote: a host stored in the hosts table; local: a session on the device itself.
 */
public enum HostType {
    remote, local
}
