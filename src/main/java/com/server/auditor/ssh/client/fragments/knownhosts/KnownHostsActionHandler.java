package com.server.auditor.ssh.client.fragments.knownhosts;

import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * Passes the known-hosts list's taps on to the screen that shows the details and editors.
 */
public class KnownHostsActionHandler {

    public interface Callback {
        void onKnownHostsChanged();

        void onKnownHostClick(KnownHost knownHost);

        void onEditHost(Connection connection);
    }

    private final Callback callback;

    public KnownHostsActionHandler(Callback callback) {
        this.callback = callback;
    }

    public void onKnownHostClick(KnownHost knownHost) {
        callback.onKnownHostClick(knownHost);
    }

    public void onKnownHostsChanged() {
        callback.onKnownHostsChanged();
    }
}
