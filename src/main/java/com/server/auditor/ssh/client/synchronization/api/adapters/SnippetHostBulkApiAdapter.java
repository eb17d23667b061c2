/*
 * Checks each changed link's host in the hosts table before the base upload builds its payload.
 * The base getUpdatedItems asks isReadyToUpload first, so a link refused here keeps status 1 and
 * is tried again at a later sync. Deleted links pass through unchecked.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulk;

/**
 * The snippet-host links' upload side. A changed link is sent only while its host exists and is not
 * deleted: the server drops a deleted host's links itself.
 */
public class SnippetHostBulkApiAdapter extends BulkApiAdapter<SnippetHostBulk, SnippetHostDBModel> {

    /**
     * Used only to look up a link's host by local id.
     */
    private final HostsDBAdapter hostsDbAdapter;

    public SnippetHostBulkApiAdapter(SnippetHostDBAdapter dbAdapter, HostsDBAdapter hostsDbAdapter,
                                 LocalCreator<SnippetHostBulk, SnippetHostDBModel> localCreator,
                                 RemoteCreator<SnippetHostBulk, SnippetHostDBModel> remoteCreator) {
        super(dbAdapter, localCreator, remoteCreator);
        this.hostsDbAdapter = hostsDbAdapter;
    }

    @Override
    protected boolean isReadyToUpload(SnippetHostDBModel model) {
        // With no host to check, the link waits.
        if (model.getHostId() == null) {
            return false;
        }
        HostDBModel host = hostsDbAdapter.getItemByLocalId(model.getHostId());
        // If the host is gone or has status 2, the link is held back. If the host has status 0 or
        // 1, the link is uploaded.
        return host != null && host.getStatus() != SyncableModel.STATUS_DELETED;
    }
}
