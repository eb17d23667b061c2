/*
 * Holds one local-config row made of a path and a colour scheme name. The row is read from a
 * cursor or built from both values, and written back under the local_path and color_scheme
 * columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class LocalConfigDBModel extends SyncableModel {

    private String localPath;
    private String colorScheme;

    public LocalConfigDBModel(String localPath, String colorScheme) {
        this.localPath = localPath;
        this.colorScheme = colorScheme;
    }

    public LocalConfigDBModel(Cursor cursor) {
        super(cursor);
        localPath = getString(cursor, "local_path");
        colorScheme = getString(cursor, "color_scheme");
    }

    @Override
    public ContentValues toContentValues() {
        // Adds the two columns to the map returned by SyncableModel and stores each value as
        // given, nulls included.
        ContentValues values = super.toContentValues();
        values.put("local_path", localPath);
        values.put("color_scheme", colorScheme);
        return values;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }
}
