package com.server.auditor.ssh.client.fragments.history;

/**
 * Posted when the connection history changed; hasNext tells whether the server has more pages.
 */
public class HistoryUpdatedEvent {

    private final boolean hasNext;

    public HistoryUpdatedEvent() {
        this(false);
    }

    public HistoryUpdatedEvent(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public boolean hasNext() {
        return hasNext;
    }
}
