package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.history.HistoryActionHelper;

/**
 * The main screen's listener for history changes; the History section reloads its list itself.
 */
class HistoryListener implements HistoryActionHelper.Listener {

    private final SshNavigationDrawerActivity.ListenerManager listenerManager;

    HistoryListener(SshNavigationDrawerActivity.ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void onHistoryChanged() {
    }
}
