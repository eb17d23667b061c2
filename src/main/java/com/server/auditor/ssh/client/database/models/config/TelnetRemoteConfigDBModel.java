/*
 * Holds a telnet config row with an optional port and identity id, both boxed so null can be
 * stored. The Cursor constructor reads them after SyncableModel's sync columns, and
 * toContentValues adds them to the base values.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SyncableModel;

public class TelnetRemoteConfigDBModel extends SyncableModel {

    private Integer port;
    private Long identityId;

    public TelnetRemoteConfigDBModel(Integer port, Long identityId) {
        this.port = port;
        this.identityId = identityId;
    }

    public TelnetRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        // Read with getInteger rather than getInt, so a NULL port comes back as null instead of a
        // number.
        port = getInteger(cursor, "port");
        identityId = getLong(cursor, "identity_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("port", port);
        values.put("identity_id", identityId);
        return values;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }
}
