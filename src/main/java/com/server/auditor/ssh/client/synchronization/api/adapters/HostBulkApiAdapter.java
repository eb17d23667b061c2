/*
 * Binds the bulk upload to host rows and HostBulk payloads without changing its behaviour. Because
 * isReadyToUpload is not overridden, every changed host is built by one of the two creators.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;

/**
 * The hosts' upload side; AppDependencies keeps it under its own type.
 */
public class HostBulkApiAdapter extends BulkApiAdapter<HostBulk, HostDBModel> {

    public HostBulkApiAdapter(HostsDBAdapter dbAdapter, LocalCreator<HostBulk, HostDBModel> localCreator,
                              RemoteCreator<HostBulk, HostDBModel> remoteCreator) {
        // Changed and deleted rows are read from the hosts table.
        super(dbAdapter, localCreator, remoteCreator);
    }
}
