/*
 * Puts group rows through the shared write path, storing each add, edit and delete for the next
 * sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

public class GroupApiAdapter extends BaseApiAdapter<GroupDBModel> {

    public GroupApiAdapter(GroupDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
