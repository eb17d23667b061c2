/*
 * Links a telnet config row to an identity row. Both ids are nullable Longs, so a NULL
 * telnet_config_id or identity_id reads as null and a null field is put back as null, while
 * SyncableModel handles the id, status and shared columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;


public class TelnetConfigIdentityDBModel extends SyncableModel {

    private Long telnetConfigId;
    private Long identityId;

    public TelnetConfigIdentityDBModel(Long telnetConfigId, Long identityId) {
        this.telnetConfigId = telnetConfigId;
        this.identityId = identityId;
    }

    /**
     * Throws IllegalArgumentException from getColumnIndexOrThrow when either column is missing
     * from the cursor.
     */
    public TelnetConfigIdentityDBModel(Cursor cursor) {
        super(cursor);
        telnetConfigId = getLong(cursor, "telnet_config_id");
        identityId = getLong(cursor, "identity_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("telnet_config_id", telnetConfigId);
        values.put("identity_id", identityId);
        return values;
    }

    public Long getTelnetConfigId() {
        return telnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }
}
