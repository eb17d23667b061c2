/*
 * Turns each connectivity broadcast into one listener call: onOnline when the active network is
 * connected, onOffline otherwise. The listener is set from outside and can be replaced or cleared
 * at any time.
 */
package com.server.auditor.ssh.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.server.auditor.ssh.client.interfaces.NetworkStateListener;

/**
 * Tells its listener whether the device is online after each connectivity change.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private NetworkStateListener listener;

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener the broadcast is dropped.
        if (listener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            listener.onOnline();
        } else {
            listener.onOffline();
        }
    }
}
