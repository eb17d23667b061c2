/*
 * Ties DbAdapterAbstract to the SSH config identities table and maps its rows to
 * SshConfigIdentityDBModel. It adds one lookup that returns the not deleted row for a given SSH
 * config id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;

public class SshConfigIdentityDBAdapter extends DbAdapterAbstract<SshConfigIdentityDBModel> {

    public SshConfigIdentityDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.SSH_CONFIG_IDENTITIES);
    }

    @Override
    protected SshConfigIdentityDBModel createItemFromCursor(Cursor cursor) {
        return new SshConfigIdentityDBModel(cursor);
    }

    /**
     * The not deleted link of the SSH config to its identity, or null.
     */
    public SshConfigIdentityDBModel findItemBySshConfigId(Long sshConfigId) {
        // A null id is answered without any query. Otherwise the id goes to getFirstItem as a
        // string selection argument, joined with the base class's NOT_DELETED condition.
        if (sshConfigId == null) {
            return null;
        }
        return getFirstItem("ssh_config_id = ? AND " + NOT_DELETED, new String[]{String.valueOf(sshConfigId)});
    }
}
