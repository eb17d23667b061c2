/*
 * Maps one host row: a title, an address, and optional ids of its group and of its SSH and Telnet
 * configs. The cursor constructor reads these five columns and toContentValues writes the same
 * five on top of SyncableModel's map. Adding a field therefore means editing both methods, plus
 * adding a getter and a setter.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class HostDBModel extends SyncableModel {

    private String title;
    private String address;
    /**
     * The three id fields are boxed Longs, so a host can be outside any group or lack a config.
     * Null ids are written as SQL NULL.
     */
    private Long groupId;
    private Long sshConfigId;
    private Long telnetConfigId;

    public HostDBModel(String title, String address, Long groupId, Long sshConfigId, Long telnetConfigId) {
        this.title = title;
        this.address = address;
        this.groupId = groupId;
        this.sshConfigId = sshConfigId;
        this.telnetConfigId = telnetConfigId;
    }

    /**
     * Column names here must match those in toContentValues. Otherwise a read followed by a write
     * would put values in the wrong columns or drop them.
     */
    public HostDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        address = getString(cursor, "address");
        groupId = getLong(cursor, "group_id");
        sshConfigId = getLong(cursor, "ssh_config_id");
        telnetConfigId = getLong(cursor, "telnet_config_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("address", address);
        values.put("group_id", groupId);
        values.put("ssh_config_id", sshConfigId);
        values.put("telnet_config_id", telnetConfigId);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public Long getTelnetConfigId() {
        return telnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }
}
