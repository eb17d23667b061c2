/*
 * Links a tag row to a host row through two nullable ids: the Cursor constructor reads tag_id and
 * host_id after the sync columns, and toContentValues writes them back. Only the host id has a
 * setter, so the tag id is fixed from construction.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class TagHostDBModel extends SyncableModel {

    private Long tagId;
    private Long hostId;

    public TagHostDBModel(Long tagId, Long hostId) {
        this.tagId = tagId;
        this.hostId = hostId;
    }

    public TagHostDBModel(Cursor cursor) {
        super(cursor);
        tagId = getLong(cursor, "tag_id");
        hostId = getLong(cursor, "host_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("tag_id", tagId);
        values.put("host_id", hostId);
        return values;
    }

    public Long getTagId() {
        return tagId;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }
}
