/*
 * Links an SSH config row to an identity row. The Cursor constructor reads ssh_config_id and
 * identity_id as nullable Longs after SyncableModel reads the sync columns, and toContentValues
 * writes the same two columns on top of the base values.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;


public class SshConfigIdentityDBModel extends SyncableModel {

    private Long sshConfigId;
    private Long identityId;

    public SshConfigIdentityDBModel(Long sshConfigId, Long identityId) {
        this.sshConfigId = sshConfigId;
        this.identityId = identityId;
    }

    /**
     * A missing column makes getColumnIndexOrThrow throw IllegalArgumentException; a NULL one
     * gives null.
     */
    public SshConfigIdentityDBModel(Cursor cursor) {
        super(cursor);
        sshConfigId = getLong(cursor, "ssh_config_id");
        identityId = getLong(cursor, "identity_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("ssh_config_id", sshConfigId);
        values.put("identity_id", identityId);
        return values;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }
}
