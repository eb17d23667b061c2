package com.server.auditor.ssh.client.fragments.terminals;

import android.app.Activity;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.events.connections.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.interfaces.ConnectionActionListener;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.utils.BusProvider;

/**
 * What the Terminals section does with a running session: open it, open another session to the
 * same address, save its address as a host, or close sessions.
 */
public class ConnectionActionsPresenter {

    private final Activity activity;
    private final ConnectionActionListener connectionListener;

    public ConnectionActionsPresenter(Activity activity, ConnectionActionListener connectionListener) {
        this.activity = activity;
        this.connectionListener = connectionListener;
    }

    /**
     * Brings the running session with this id to the front.
     */
    public void openConnection(BaseConnection connection, long sessionId) {
        TerminalConnectionManager.openActiveTerminalSession(activity, (int) sessionId);
    }

    public void connect(BaseConnection connection) {
        openConnection(connection, connection.getId());
    }

    /**
     * Starts a second session to the address the given session was opened to.
     */
    public void duplicate(BaseConnection connection) {
        if (connection instanceof ActiveConnection) {
            TerminalConnectionManager.startTerminalSession(activity, ((ActiveConnection) connection).getConnection());
            BusProvider.get().post(new ConnectionsChangedEvent());
        }
    }

    /**
     * Opens the host editor on the session's address, so it can be saved as a host.
     */
    public void addToHosts(BaseConnection connection) {
        if (connection instanceof ActiveConnection && connectionListener != null) {
            connectionListener.onEditConnection(((ActiveConnection) connection).getConnection());
        }
    }

    /**
     * Running sessions are not stored, so deleting them closes them; there is nothing to archive.
     */
    public void deleteConnections(long[] sessionIds, boolean toArchive) {
        for (long sessionId : sessionIds) {
            SessionManager.getInstance().disconnectTerminalSession((int) sessionId);
        }
    }
}
