/*
 * Gives host rows the shared write path, so each edit is stored and marked for the next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;

public class HostsApiAdapter extends BaseApiAdapter<HostDBModel> {

    public HostsApiAdapter(HostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
