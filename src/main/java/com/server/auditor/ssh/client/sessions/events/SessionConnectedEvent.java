package com.server.auditor.ssh.client.sessions.events;

/**
 * Posted on the app's event bus when a session has connected; it names the session's id.
 */
public class SessionConnectedEvent {

    private final long connectionId;

    public SessionConnectedEvent(long connectionId) {
        this.connectionId = connectionId;
    }

    public long getConnectionId() {
        return connectionId;
    }
}
