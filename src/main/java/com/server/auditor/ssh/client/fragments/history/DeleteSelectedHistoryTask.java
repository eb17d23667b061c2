package com.server.auditor.ssh.client.fragments.history;

import com.server.auditor.ssh.client.utils.ThreadUtils;

/**
 * Checks in the background whether the history can be synced, then lets the History section
 * delete the selected rows on the main thread.
 */
public class DeleteSelectedHistoryTask implements Runnable {

    private final HistoryFragment fragment;
    private final long[] ids;

    public DeleteSelectedHistoryTask(HistoryFragment fragment, long[] ids) {
        this.fragment = fragment;
        this.ids = ids;
    }

    @Override
    public void run() {
        boolean available = SyncAvailability.isAvailable();
        ThreadUtils.runOnUiThread(() -> fragment.handleDeleteSelected(ids, available));
    }
}
