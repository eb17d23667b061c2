package com.server.auditor.ssh.client.fragments.base;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * A plainest-form screen about one connection: its title, and below it the connection's address.
 */
public abstract class ConnectionTitledFragment extends TitledFragment {

    private Connection connection;

    protected static <T extends ConnectionTitledFragment> T withConnection(T fragment, Connection connection) {
        ((ConnectionTitledFragment) fragment).connection = connection;
        return fragment;
    }

    @Override
    protected void onBindItems() {
        if (connection != null && connection.getHost() != null) {
            addItem(connection.getHost(), null);
        }
    }
}
