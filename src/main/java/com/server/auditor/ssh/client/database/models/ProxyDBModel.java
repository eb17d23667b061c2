/*
 * Maps one proxy row (type, host, port and an optional identity id) between the database and Java
 * objects. The Cursor constructor reads a stored row and toContentValues writes it back, while
 * SyncableModel handles the shared id, sync status and shared flag in both directions.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class ProxyDBModel extends SyncableModel {

    private String type;
    private String host;
    private int port;
    /**
     * Nullable: read with getLong, so a NULL identity_id column stays null rather than becoming a
     * number, and a null is put back as is.
     */
    private Long identityId;

    public ProxyDBModel(String type, String host, int port, Long identityId) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.identityId = identityId;
    }

    public ProxyDBModel(Cursor cursor) {
        super(cursor);
        type = getString(cursor, "type");
        host = getString(cursor, "host");
        port = getInt(cursor, "port");
        identityId = getLong(cursor, "identity_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("type", type);
        values.put("host", host);
        values.put("port", port);
        values.put("identity_id", identityId);
        return values;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }
}
