// Stands in for the maker's libtermius TerminalConnectionManager: starts a terminal session that connects to the connection's host (user, port, password or key) and opens the terminal screen on it, or on a running one; and file sessions to a host.
package com.crystalnix.termius.libtermius.wrappers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;

public final class TerminalConnectionManager {

    private static volatile int openedSessionId = -1;

    private TerminalConnectionManager() {
    }

    /**
     * Starts a session for the connection: its address, the user of its identity ("" when none) and
     * its port, or the protocol's default port when the connection names none; it signs in with the
     * identity's key and/or password and connects in the background. The terminal screen opens on
     * the new session.
     */
    public static TerminalSession startTerminalSession(Context context, Connection connection) {
        String username = "";
        Integer port = null;
        String password = null;
        SshKeyDBModel sshKey = null;
        if (connection instanceof Host) {
            SshProperties properties = ((Host) connection).getSafeSshProperties();
            port = properties.getPort();
            Identity identity = properties.getIdentity();
            if (identity != null && identity.getUsername() != null) {
                username = identity.getUsername();
            }
            if (identity != null) {
                password = identity.getPassword();
                sshKey = identity.getSshKey();
            }
        }
        int resolvedPort = port != null && port > 0 ? port : defaultPort(connection.getType());
        TerminalSession session = SessionManager.getInstance().addTerminalSession(context.getApplicationContext(),
                connection, connection.getHost(), username, resolvedPort, password, sshKey);
        openTerminalScreen(context, session.getId());
        return session;
    }

    /**
     * A file session to the host's address and SSH port (22 when it names none), signing in with its
     * identity as a terminal session does; it connects when opened (TerminalSession.openSftp).
     */
    public static TerminalSession createSftpSession(Context context, Host host) {
        SshProperties properties = host.getSafeSshProperties();
        Identity identity = properties.getIdentity();
        Integer port = properties.getPort();
        return SessionManager.getInstance().addSftpSession(context.getApplicationContext(), host, host.getHost(),
                identity == null || identity.getUsername() == null ? "" : identity.getUsername(),
                port != null && port > 0 ? port : TerminalSession.DEFAULT_SSH_PORT,
                identity == null ? null : identity.getPassword(), identity == null ? null : identity.getSshKey());
    }

    /**
     * Reports the new session's id once it is started.
     */
    public interface OnSessionStartedListener {
        void onSessionStarted(int sessionId);
    }

    public static TerminalSession startTerminalSession(Activity activity, Connection connection, OnSessionStartedListener listener) {
        TerminalSession session = startTerminalSession(activity, connection);
        listener.onSessionStarted(session.getId());
        return session;
    }

    public static TerminalSession startHostTerminalSession(Activity activity, Host host) {
        return startTerminalSession(activity, host);
    }

    public static void openActiveTerminalSession(Activity activity, int sessionId) {
        if (SessionManager.getInstance().getTerminalSession(sessionId) != null) {
            openTerminalScreen(activity, sessionId);
        }
    }

    private static void openTerminalScreen(Context context, int sessionId) {
        openedSessionId = sessionId;
        Intent intent = TerminalActivity.createIntent(context, sessionId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The session last started or brought to the front; -1 when none.
     */
    public static int getOpenedSessionId() {
        return openedSessionId;
    }

    private static int defaultPort(ConnectionType type) {
        if (type == ConnectionType.telnet) {
            return 23;
        }
        return TerminalSession.DEFAULT_SSH_PORT;
    }
}
