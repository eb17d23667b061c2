/*
 * Puts MultiKeyDBModel rows through the shared write path, so each change is stored for the next
 * sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;

public class MultiKeyApiAdapter extends BaseApiAdapter<MultiKeyDBModel> {

    public MultiKeyApiAdapter(MultiKeyDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
