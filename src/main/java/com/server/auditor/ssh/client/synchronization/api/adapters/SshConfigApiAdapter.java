/*
 * Gives SSH config rows the shared write path as it is, so each change is stored for the next
 * sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

public class SshConfigApiAdapter extends BaseApiAdapter<SshRemoteConfigDBModel> {

    public SshConfigApiAdapter(SshConfigDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
