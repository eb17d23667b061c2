package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

/**
 * A running session and the connection it was opened to.
 */
public class ActiveConnection extends BaseConnection {

    private final long id;
    private final Connection connection;

    public ActiveConnection(long id, Connection connection) {
        this.id = id;
        this.connection = connection;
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
        return connection.getId();
    }

    public Connection getConnection() {
        return connection;
    }
}
