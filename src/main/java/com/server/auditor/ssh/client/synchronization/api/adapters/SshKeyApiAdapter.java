/*
 * Gives SSH key rows the BaseApiAdapter write path, so each add, edit and delete is stored for the
 * next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKeyApiAdapter extends BaseApiAdapter<SshKeyDBModel> {

    public SshKeyApiAdapter(SshKeyDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
