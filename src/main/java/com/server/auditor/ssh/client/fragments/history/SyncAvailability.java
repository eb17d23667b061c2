/*
 * Reads the active network from the system ConnectivityManager through the application instance,
 * so the background tasks can call it without a Context.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.server.auditor.ssh.client.app.TermiusApplication;

/**
 * Whether the history can be synced now: the device has a connected network.
 */
final class SyncAvailability {

    private SyncAvailability() {
    }

    static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) TermiusApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network counts as unavailable.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
