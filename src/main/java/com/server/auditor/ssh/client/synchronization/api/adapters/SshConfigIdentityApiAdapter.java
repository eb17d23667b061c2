/*
 * Puts SSH config identity link rows through the shared write path, so each add, edit and delete
 * waits for the next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;

public class SshConfigIdentityApiAdapter extends BaseApiAdapter<SshConfigIdentityDBModel> {

    public SshConfigIdentityApiAdapter(SshConfigIdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
