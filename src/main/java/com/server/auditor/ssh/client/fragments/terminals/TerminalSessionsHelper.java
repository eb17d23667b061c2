/*
 * Extends the Terminals presenter with one call that hands a tapped active connection to the
 * listener. It keeps its own copy of the listener because the base class field is private.
 */
package com.server.auditor.ssh.client.fragments.terminals;

import android.app.Activity;

import com.server.auditor.ssh.client.interfaces.ConnectionActionListener;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * The main screen's actions on open sessions: the Terminals section's presenter.
 */
public class TerminalSessionsHelper extends ConnectionActionsPresenter {

    private final ConnectionActionListener connectionListener;

    public TerminalSessionsHelper(Activity activity, ConnectionActionListener connectionListener) {
        super(activity, connectionListener);
        this.connectionListener = connectionListener;
    }

    public void onActiveConnectionClick(Connection connection) {
        // Unlike the base class's addToHosts, this does not check for null, so it needs a non-null
        // listener.
        connectionListener.onActiveConnectionClick(connection);
    }
}
