/*
 * Gives shared SSH config identity rows the base write path. New and edited rows are stored at
 * status 1. Deleting a row the server knows marks it status 2; a row the server never had is
 * removed at once.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing;

import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseApiAdapter;

public class SharedSshConfigIdentityApiAdapter extends BaseApiAdapter<SharedSshConfigIdentityDBModel> {

    public SharedSshConfigIdentityApiAdapter(SharedSshConfigIdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
