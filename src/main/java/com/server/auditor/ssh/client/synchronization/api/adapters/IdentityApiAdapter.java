/*
 * Puts identity rows through the shared write path, so each add, edit and delete waits for the
 * next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;

public class IdentityApiAdapter extends BaseApiAdapter<IdentityDBModel> {

    public IdentityApiAdapter(IdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
