package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.history.HistoryActionHelper;
import com.server.auditor.ssh.client.fragments.history.HistoryUpdatedEvent;
import com.server.auditor.ssh.client.utils.BusProvider;

/**
 * The main screen's listener for history changes: it tells the History section, which reloads its
 * list on the event.
 */
class HistoryListener implements HistoryActionHelper.Listener {

    private final SshNavigationDrawerActivity.ListenerManager listenerManager;

    HistoryListener(SshNavigationDrawerActivity.ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void onHistoryChanged() {
        BusProvider.getDefault().post(new HistoryUpdatedEvent());
    }
}
