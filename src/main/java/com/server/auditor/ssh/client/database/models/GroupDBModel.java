/*
 * Maps one group row: a title, an optional parent group id, optional SSH and Telnet config ids,
 * and a sharing mode. Rows are read through the cursor constructor and written back through
 * toContentValues, and both must use the same five column names. The built constructors leave
 * sharingMode null until setSharingMode is called.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class GroupDBModel extends SyncableModel {

    private String title;
    /**
     * Null when the group has no parent. Null Long values go into ContentValues and are stored as
     * SQL NULL.
     */
    private Long parentGroupId;
    private Long sshConfigId;
    private Long telnetConfigId;
    private String sharingMode;
    /**
     * Filled by callers that count hosts in the group and its subgroups; not stored.
     */
    private int countAllNestedHosts;

    /**
     * Shortcut for a group with only a title: the parent, SSH config and Telnet config ids are all
     * null.
     */
    public GroupDBModel(String title) {
        this(title, null, null, null);
    }

    public GroupDBModel(String title, Long parentGroupId, Long sshConfigId, Long telnetConfigId) {
        this.title = title;
        this.parentGroupId = parentGroupId;
        this.sshConfigId = sshConfigId;
        this.telnetConfigId = telnetConfigId;
    }

    /**
     * Uses the same five column names that toContentValues writes. countAllNestedHosts is not read
     * and starts at 0.
     */
    public GroupDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        parentGroupId = getLong(cursor, "parent_group_id");
        sshConfigId = getLong(cursor, "ssh_config_id");
        telnetConfigId = getLong(cursor, "telnet_config_id");
        sharingMode = getString(cursor, "sharing_mode");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("parent_group_id", parentGroupId);
        values.put("ssh_config_id", sshConfigId);
        values.put("telnet_config_id", telnetConfigId);
        // sharing_mode is written even when null, so a mode that was never set is stored as NULL.
        values.put("sharing_mode", sharingMode);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        this.parentGroupId = parentGroupId;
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

    public String getSharingMode() {
        return sharingMode;
    }

    public void setSharingMode(String sharingMode) {
        this.sharingMode = sharingMode;
    }

    public int getCountAllNestedHosts() {
        return countAllNestedHosts;
    }

    public void setCountAllNestedHosts(int countAllNestedHosts) {
        this.countAllNestedHosts = countAllNestedHosts;
    }
}
