/*
 * Puts Telnet config identity link rows through the BaseApiAdapter write path, so each change is
 * stored for the next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;

public class TelnetConfigIdentityApiAdapter extends BaseApiAdapter<TelnetConfigIdentityDBModel> {

    public TelnetConfigIdentityApiAdapter(TelnetConfigIdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
