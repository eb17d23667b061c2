package com.server.auditor.ssh.client.fragments.terminals;

import android.app.Activity;

import com.server.auditor.ssh.client.interfaces.ConnectionActionListener;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * The Terminals list's taps: a running session opens its details.
 */
public class TerminalSessionsHelper {

    private final Activity activity;
    private final ConnectionActionListener connectionListener;

    public TerminalSessionsHelper(Activity activity, ConnectionActionListener connectionListener) {
        this.activity = activity;
        this.connectionListener = connectionListener;
    }

    public void onActiveConnectionClick(Connection connection) {
        connectionListener.onActiveConnectionClick(connection);
    }
}
