/*
 * Binds the completions table to the shared adapter base, so every read, write and delete comes
 * from there, with each cursor row read into a CompletionDBModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;

public class CompletionDBAdapter extends DbAdapterAbstract<CompletionDBModel> {

    public CompletionDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.COMPLETIONS);
    }

    @Override
    protected CompletionDBModel createItemFromCursor(Cursor cursor) {
        return new CompletionDBModel(cursor);
    }
}
