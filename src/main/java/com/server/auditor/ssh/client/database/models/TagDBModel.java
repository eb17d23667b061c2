/*
 * Maps one tag row between a Cursor and ContentValues. SyncableModel reads and writes the sync
 * columns, and title is the only column this class adds.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class TagDBModel extends SyncableModel {

    private String title;

    public TagDBModel(String title) {
        this.title = title;
    }

    public TagDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
