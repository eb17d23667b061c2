package com.server.auditor.ssh.client.sessions.terminal;

import com.crystalnix.termius.libtermius.wrappers.TerminalSession;

/**
 * A running terminal session as the lists ask about it.
 */
public class TerminalConnectionHolder {

    private final TerminalSession session;

    public TerminalConnectionHolder(TerminalSession session) {
        this.session = session;
    }

    /**
     * The session's connection; isConnected() tells whether it is up.
     */
    public TerminalSession getConnection() {
        return session;
    }
}
