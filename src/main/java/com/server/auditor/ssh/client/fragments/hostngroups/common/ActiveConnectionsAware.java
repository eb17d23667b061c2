package com.server.auditor.ssh.client.fragments.hostngroups.common;

/**
 * Marks a list row that shows the running sessions of its item.
 */
public interface ActiveConnectionsAware {
}
