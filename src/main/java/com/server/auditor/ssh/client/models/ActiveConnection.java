/*
 * Pairs a session id with the connection it runs on, so a live session can be listed like a stored
 * one: its type and host id are read through to the connection. The status is fixed at
 * construction.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.fragments.history.ConnectionStatus;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

/**
 * A running session and the connection it was opened to.
 */
public class ActiveConnection extends BaseConnection {

    private final long id;
    private final Connection connection;
    private final ConnectionStatus connectionStatus;

    public ActiveConnection(long id, Connection connection) {
        // Without a status the session counts as connected.
        this(id, connection, ConnectionStatus.connected);
    }

    public ActiveConnection(long id, Connection connection, ConnectionStatus connectionStatus) {
        this.id = id;
        this.connection = connection;
        this.connectionStatus = connectionStatus;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ConnectionType getType() {
        return connection.getType();
    }

    @Override
    public Long getHostId() {
        // The connection's own id, which is null for one built without an id, such as a serial
        // Host.
        return connection.getId();
    }

    public Connection getConnection() {
        return connection;
    }
}
