/*
 * Holds one stored command string. The cursor constructor reads it from the column "command" and
 * toContentValues writes it back to the same column, on top of the base class's map.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class CompletionDBModel extends SyncableModel {

    private String command;

    public CompletionDBModel(String command) {
        this.command = command;
    }

    public CompletionDBModel(Cursor cursor) {
        super(cursor);
        command = getString(cursor, "command");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("command", command);
        return values;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
