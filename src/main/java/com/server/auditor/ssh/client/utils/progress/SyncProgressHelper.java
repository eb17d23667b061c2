package com.server.auditor.ssh.client.utils.progress;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

/**
 * Sync progress shown on the lists, from the sync helper's results. AppDependencies builds it;
 * no code calls into it, so it holds only what it is built from.
 */
public class SyncProgressHelper {

    private final SyncServiceHelper serviceHelper;

    public SyncProgressHelper(SyncServiceHelper serviceHelper) {
        this.serviceHelper = serviceHelper;
    }
}
