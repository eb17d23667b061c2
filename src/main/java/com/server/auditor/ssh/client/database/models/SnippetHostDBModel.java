/*
 * Links one snippet row to one host row through two nullable ids, read and written alongside the
 * sync columns from SyncableModel, and compares links by those two ids alone.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;


public class SnippetHostDBModel extends SyncableModel {

    private Long snippetId;
    private Long hostId;

    public SnippetHostDBModel(Long snippetId, Long hostId) {
        this.snippetId = snippetId;
        this.hostId = hostId;
    }

    public SnippetHostDBModel(Cursor cursor) {
        super(cursor);
        snippetId = getLong(cursor, "snippet_id");
        hostId = getLong(cursor, "host_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("snippet_id", snippetId);
        values.put("host_id", hostId);
        return values;
    }

    public Long getSnippetId() {
        return snippetId;
    }

    public void setSnippetId(Long snippetId) {
        this.snippetId = snippetId;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    /**
     * Two links are equal when they join the same snippet and host, whatever their row ids; the
     * snippet editor diffs stored and picked links this way.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SnippetHostDBModel)) return false;
        SnippetHostDBModel other = (SnippetHostDBModel) o;
        // Objects.equals treats two null ids as equal, so two links whose ids are both unset
        // compare equal.
        return java.util.Objects.equals(snippetId, other.snippetId) && java.util.Objects.equals(hostId, other.hostId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(snippetId, hostId);
    }
}
