/*
 * Gives chain-host rows the BaseApiAdapter write path as it is, so each add, edit or delete waits
 * for the next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;

public class ChainHostApiAdapter extends BaseApiAdapter<ChainHostsDBModel> {

    public ChainHostApiAdapter(ChainHostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
