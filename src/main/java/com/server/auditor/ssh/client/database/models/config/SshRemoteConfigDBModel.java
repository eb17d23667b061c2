/*
 * Holds an SSH config row with an optional port, identity id and proxy id, all boxed so each can
 * be null. They are read from a Cursor after the sync columns and written back into ContentValues
 * on top of them.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SyncableModel;

public class SshRemoteConfigDBModel extends SyncableModel {

    private Integer port;
    private Long identityId;
    /**
     * Nullable id of the linked proxy row, read with getLong.
     */
    private Long proxyId;

    public SshRemoteConfigDBModel(Integer port, Long identityId, Long proxyId) {
        this.port = port;
        this.identityId = identityId;
        this.proxyId = proxyId;
    }

    public SshRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        // getInteger keeps a NULL port as null, so an unset port stays distinct from any number.
        port = getInteger(cursor, "port");
        identityId = getLong(cursor, "identity_id");
        proxyId = getLong(cursor, "proxy_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("port", port);
        values.put("identity_id", identityId);
        values.put("proxy_id", proxyId);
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

    public Long getProxyId() {
        return proxyId;
    }

    public void setProxyId(Long proxyId) {
        this.proxyId = proxyId;
    }
}
