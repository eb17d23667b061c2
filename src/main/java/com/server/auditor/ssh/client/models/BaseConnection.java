package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.connections.ConnectionType;

/**
 * A connection as a list shows it: its id, its protocol and the stored host it belongs to.
 */
public abstract class BaseConnection {

    public abstract long getId();

    public abstract ConnectionType getType();

    /**
     * The local id of the stored host, or null when the connection is not saved as a host.
     */
    public abstract Long getHostId();
}
