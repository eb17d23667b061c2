/*
 * Filters the changed tag-host links by the state of their host before the base upload builds
 * them. getUpdatedItems calls isReadyToUpload for each changed row, so a link refused here stays
 * at status 1 and is retried later. Deleted links are not filtered.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;

/**
 * The tag-host links' upload side. A changed link is sent only while its host exists and is not
 * deleted: the server drops a deleted host's links itself.
 */
public class TagHostBulkApiAdapter extends BulkApiAdapter<TagHostBulk, TagHostDBModel> {

    /**
     * Read only for the host lookup.
     */
    private final HostsDBAdapter hostsDbAdapter;

    public TagHostBulkApiAdapter(TagHostDBAdapter dbAdapter, HostsDBAdapter hostsDbAdapter,
                                 LocalCreator<TagHostBulk, TagHostDBModel> localCreator,
                                 RemoteCreator<TagHostBulk, TagHostDBModel> remoteCreator) {
        super(dbAdapter, localCreator, remoteCreator);
        this.hostsDbAdapter = hostsDbAdapter;
    }

    @Override
    protected boolean isReadyToUpload(TagHostDBModel model) {
        // A link with a null host id is never sent.
        if (model.getHostId() == null) {
            return false;
        }
        HostDBModel host = hostsDbAdapter.getItemByLocalId(model.getHostId());
        // A missing host, or a host at status 2, holds the link back. Any other status lets it
        // through.
        return host != null && host.getStatus() != SyncableModel.STATUS_DELETED;
    }
}
