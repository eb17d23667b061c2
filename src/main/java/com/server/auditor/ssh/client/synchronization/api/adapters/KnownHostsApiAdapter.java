/*
 * Gives known-host rows the BaseApiAdapter write path as it is, so each change is stored for the
 * next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

public class KnownHostsApiAdapter extends BaseApiAdapter<KnownHostsDBModel> {

    public KnownHostsApiAdapter(KnownHostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
