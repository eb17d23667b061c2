/*
 * Ties DbAdapterAbstract to the DBHelper.SNIPPET_HOSTS table, and its only override builds a
 * SnippetHostDBModel from each cursor row. All queries and writes come from the base class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

public class SnippetHostDBAdapter extends DbAdapterAbstract<SnippetHostDBModel> {

    public SnippetHostDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.SNIPPET_HOSTS);
    }

    @Override
    protected SnippetHostDBModel createItemFromCursor(Cursor cursor) {
        return new SnippetHostDBModel(cursor);
    }
}
