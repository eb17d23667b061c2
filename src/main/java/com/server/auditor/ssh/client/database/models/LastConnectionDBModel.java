/*
 * Maps one connection-history row to a model and back. The cursor constructor reads six columns
 * and toContentValues writes the same six on top of SyncableModel's map. The three-argument
 * constructor fills only the host id, connection type and creation time, so address, port and
 * username start null and are set through their setters when needed.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One history entry: which host was opened, over which protocol and when; a connection that is
 * not a stored host keeps its address, port and user instead.
 */
public class LastConnectionDBModel extends SyncableModel {

    private Long hostId;
    private String connectionType;
    /**
     * Kept as text, exactly as given to the constructor or read from created_at. No parsing or
     * formatting happens here.
     */
    private String createdAt;
    private String address;
    /**
     * Boxed so it can be null. The short constructor leaves it null, and toContentValues then
     * stores NULL.
     */
    private Integer port;
    private String username;

    public LastConnectionDBModel(Long hostId, String connectionType, String createdAt) {
        this.hostId = hostId;
        this.connectionType = connectionType;
        this.createdAt = createdAt;
    }

    public LastConnectionDBModel(Cursor cursor) {
        super(cursor);
        // Each column is read under the same name that toContentValues writes, so renaming a
        // column means editing both places.
        hostId = getLong(cursor, "host_id");
        connectionType = getString(cursor, "connection_type");
        createdAt = getString(cursor, "created_at");
        address = getString(cursor, "address");
        port = getInteger(cursor, "port");
        username = getString(cursor, "username");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("host_id", hostId);
        values.put("connection_type", connectionType);
        values.put("created_at", createdAt);
        values.put("address", address);
        values.put("port", port);
        values.put("username", username);
        return values;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
