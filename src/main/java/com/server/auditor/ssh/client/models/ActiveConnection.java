package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * A running session and the connection it was opened to.
 */
public class ActiveConnection {

    private final long id;
    private final Connection connection;

    public ActiveConnection(long id, Connection connection) {
        this.id = id;
        this.connection = connection;
    }

    public long getId() {
        return id;
    }

    public Connection getConnection() {
        return connection;
    }
}
