/*
 * Binds the chain_hosts table to the shared adapter base, reading each cursor row into a
 * ChainHostsDBModel, and finds the chain of an SSH config by that config's local id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;

public class ChainHostsDBAdapter extends DbAdapterAbstract<ChainHostsDBModel> {

    public ChainHostsDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.CHAIN_HOSTS);
    }

    @Override
    protected ChainHostsDBModel createItemFromCursor(Cursor cursor) {
        return new ChainHostsDBModel(cursor);
    }

    /**
     * The not deleted host chain of the SSH config, or null.
     */
    public ChainHostsDBModel findItemBySshConfigId(Long sshConfigId) {
        // A null id returns null without running a query. If several not deleted rows share the
        // id, the one with the smallest local id is returned, because the base sorts by that
        // column.
        if (sshConfigId == null) {
            return null;
        }
        return getFirstItem("ssh_config_id = ? AND " + NOT_DELETED, new String[]{String.valueOf(sshConfigId)});
    }
}
