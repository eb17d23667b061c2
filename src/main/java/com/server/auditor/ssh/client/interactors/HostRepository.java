package com.server.auditor.ssh.client.interactors;

import com.server.auditor.ssh.client.models.Host;

/**
 * Reads a stored host as the app model the screens connect with.
 */
public interface HostRepository {

    /**
     * Null when no host has that local id.
     */
    Host getHost(long localId);
}
