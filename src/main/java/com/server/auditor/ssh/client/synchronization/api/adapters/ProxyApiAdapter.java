/*
 * Gives proxy rows the shared write path, so each add, edit and delete waits for the next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;

public class ProxyApiAdapter extends BaseApiAdapter<ProxyDBModel> {

    public ProxyApiAdapter(ProxyDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
