/*
 * Carries one forwarding-rule row between a Cursor and ContentValues, adding seven rule columns to
 * the sync columns that SyncableModel reads and writes. The cursor constructor and toContentValues
 * must name the same columns, because a column that is read but never written, or the reverse, is
 * lost on the next save.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A port-forwarding rule of one host; type is "L" or "R" (local or remote).
 */
public class RuleDBModel extends SyncableModel {

    /**
     * Id of the owning host row, read with getLong so a NULL host_id stays null.
     */
    private Long hostId;
    private String type;
    private String label;
    /**
     * Stored in column bound_address; each camel-case field maps to a snake-case column, e.g.
     * localPort to local_port and remotePort to remote_port.
     */
    private String boundAddress;
    private int localPort;
    private String host;
    private int remotePort;

    public RuleDBModel(Long hostId, String type, String label, String boundAddress, int localPort, String host, int remotePort) {
        this.hostId = hostId;
        this.type = type;
        this.label = label;
        this.boundAddress = boundAddress;
        this.localPort = localPort;
        this.host = host;
        this.remotePort = remotePort;
    }

    /**
     * super(cursor) runs first and fills the id, server id, update time, status and shared flag; a
     * missing rule column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public RuleDBModel(Cursor cursor) {
        super(cursor);
        hostId = getLong(cursor, "host_id");
        type = getString(cursor, "type");
        label = getString(cursor, "label");
        boundAddress = getString(cursor, "bound_address");
        localPort = getInt(cursor, "local_port");
        host = getString(cursor, "host");
        remotePort = getInt(cursor, "remote_port");
    }

    /**
     * Both port fields are primitives, so they always get a number here, while a null label, host
     * or bound address is put as null.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("host_id", hostId);
        values.put("type", type);
        values.put("label", label);
        values.put("bound_address", boundAddress);
        values.put("local_port", localPort);
        values.put("host", host);
        values.put("remote_port", remotePort);
        return values;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress = boundAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }
}
