package com.server.auditor.ssh.client.fragments.history;

/**
 * Where a session's connection stands.
 */
public enum ConnectionStatus {
    connecting,
    connected,
    disconnected
}
