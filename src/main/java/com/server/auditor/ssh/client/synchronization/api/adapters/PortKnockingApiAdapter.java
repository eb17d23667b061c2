/*
 * Puts port-knocking rows through the BaseApiAdapter write path, so each change is stored for the
 * next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

public class PortKnockingApiAdapter extends BaseApiAdapter<PortKnockingDBModel> {

    public PortKnockingApiAdapter(PortKnockingDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
