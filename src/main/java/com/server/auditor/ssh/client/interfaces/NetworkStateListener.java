/*
 * Receives network changes as two callbacks, one on going offline and one on coming back online.
 */
package com.server.auditor.ssh.client.interfaces;

public interface NetworkStateListener {
    void onOffline();

    void onOnline();
}
