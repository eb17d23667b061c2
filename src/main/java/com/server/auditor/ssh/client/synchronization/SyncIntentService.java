package com.server.auditor.ssh.client.synchronization;

/**
 * The sync's names shared with the merge.
 */
public final class SyncIntentService {

    private SyncIntentService() {
    }

    /**
     * FirstMerge is the first bulk fetch of a session: nothing local is removed for being absent
     * from the server's answer. DefaultMerge is every other sync.
     */
    public enum MergeType {
        FirstMerge,
        DefaultMerge
    }
}
