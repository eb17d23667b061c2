package com.server.auditor.ssh.client.fragments.history;

import com.server.auditor.ssh.client.utils.ThreadUtils;

/**
 * Checks in the background whether the history can be synced, then hands the answer to the
 * History section on the main thread.
 */
public class DeleteAllHistoryTask implements Runnable {

    private final HistoryFragment fragment;

    public DeleteAllHistoryTask(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean available = SyncAvailability.isAvailable();
        ThreadUtils.runOnUiThread(() -> fragment.handleClearAllHistory(available));
    }
}
