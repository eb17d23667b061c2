package com.server.auditor.ssh.client.fragments.history;

import android.app.Activity;

import com.server.auditor.ssh.client.interfaces.ConnectionActionListener;
import com.server.auditor.ssh.client.models.UsedHost;

/**
 * The history list's taps: an entry opens its details; the listener hears when history changed.
 */
public class HistoryActionHelper {

    public interface Listener {
        void onHistoryChanged();
    }

    private final Activity activity;
    private final ConnectionActionListener connectionListener;
    private final Listener listener;

    public HistoryActionHelper(Activity activity, ConnectionActionListener connectionListener, Listener listener) {
        this.activity = activity;
        this.connectionListener = connectionListener;
        this.listener = listener;
    }

    public void onHistoryItemClick(UsedHost usedHost) {
        connectionListener.onHistoryItemClick(usedHost);
    }

    public void onHistoryChanged() {
        listener.onHistoryChanged();
    }
}
