/*
 * Holds one port-knocking entry tied to a host id, with a title and an expression string, and maps
 * it to and from the host_id, title and expression columns. The expression is stored and returned
 * exactly as given; nothing here parses or checks it.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class PortKnockingDBModel extends SyncableModel {

    /**
     * Boxed host id. It may be null, which toContentValues stores as SQL NULL.
     */
    private Long hostId;
    private String title;
    private String expression;

    public PortKnockingDBModel(Long hostId, String title, String expression) {
        this.hostId = hostId;
        this.title = title;
        this.expression = expression;
    }

    public PortKnockingDBModel(Cursor cursor) {
        super(cursor);
        // These column names mirror the ones written in toContentValues, so a change to one side
        // needs the same change on the other.
        hostId = getLong(cursor, "host_id");
        title = getString(cursor, "title");
        expression = getString(cursor, "expression");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("host_id", hostId);
        values.put("title", title);
        values.put("expression", expression);
        return values;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
