/*
 * Gives Telnet config rows the shared write path as it is, so each add, edit and delete waits for
 * the next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

public class TelnetConfigApiAdapter extends BaseApiAdapter<TelnetRemoteConfigDBModel> {

    public TelnetConfigApiAdapter(TelnetConfigDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
