/*
 * Holds one row that links an SSH config id to its chained-hosts string. The row is read from a
 * cursor or built from both values, and toContentValues writes it back under the ssh_config_id and
 * chaining_hosts columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Host ids of the chain, in connection order, as the sync payload gives them.
 */
public class ChainHostsDBModel extends SyncableModel {

    private Long sshConfigId;
    /**
     * Stored in the column chaining_hosts. It has no setter, so it changes only through a
     * constructor.
     */
    private String chainigHosts;

    public ChainHostsDBModel(Long sshConfigId, String chainigHosts) {
        this.sshConfigId = sshConfigId;
        this.chainigHosts = chainigHosts;
    }

    public ChainHostsDBModel(Cursor cursor) {
        super(cursor);
        sshConfigId = getLong(cursor, "ssh_config_id");
        chainigHosts = getString(cursor, "chaining_hosts");
    }

    @Override
    public ContentValues toContentValues() {
        // The model's two columns are added to the map returned by SyncableModel. Null values are
        // kept as they are.
        ContentValues values = super.toContentValues();
        values.put("ssh_config_id", sshConfigId);
        values.put("chaining_hosts", chainigHosts);
        return values;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public String getChainigHosts() {
        return chainigHosts;
    }

}
