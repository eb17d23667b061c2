/*
 * Gives shared Telnet config identity rows the base write path. New and edited rows get status 1.
 * Deleting a row that has a server id marks it status 2; a row without one is removed outright.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing;

import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseApiAdapter;

public class SharedTelnetConfigIdentityApiAdapter extends BaseApiAdapter<SharedTelnetConfigIdentityDBModel> {

    public SharedTelnetConfigIdentityApiAdapter(SharedTelnetConfigIdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
