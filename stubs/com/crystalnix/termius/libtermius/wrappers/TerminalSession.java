// Stands in for the maker's libtermius session object: one started terminal session (host, user, port).
package com.crystalnix.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.models.connections.Connection;

public final class TerminalSession {

    public static final int DEFAULT_SSH_PORT = 22;

    private final int id;
    private final Connection connection;
    private final String host;
    private final String username;
    private final int port;

    TerminalSession(int id, Connection connection, String host, String username, int port) {
        this.id = id;
        this.connection = connection;
        this.host = host;
        this.username = username;
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getHost() {
        return host;
    }

    public String getUsername() {
        return username;
    }

    public int getPort() {
        return port;
    }
}
