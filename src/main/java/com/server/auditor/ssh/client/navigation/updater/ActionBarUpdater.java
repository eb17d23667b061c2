/*
 * Sets the action bar title from a ConnectionStateListener's title resource, but only when both
 * exist and the resource id is not 0.
 */
package com.server.auditor.ssh.client.navigation.updater;

import androidx.appcompat.app.ActionBar;

import com.server.auditor.ssh.client.interfaces.ConnectionStateListener;

/**
 * Puts the shown screen's title in the action bar.
 */
public class ActionBarUpdater {

    private final ActionBar actionBar;

    public ActionBarUpdater(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void update(ConnectionStateListener listener) {
        // In any of these cases the current title is left as it is. A resource id of 0 is never
        // valid on Android, so it stands for no title.
        if (actionBar != null && listener != null && listener.getTitleResId() != 0) {
            actionBar.setTitle(listener.getTitleResId());
        }
    }
}
