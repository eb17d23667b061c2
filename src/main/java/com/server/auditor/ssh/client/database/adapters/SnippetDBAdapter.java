/*
 * Ties DbAdapterAbstract to the DBHelper.SNIPPETS table and turns each cursor row into a
 * SnippetDBModel through its single override. All other operations are inherited from the base
 * class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

public class SnippetDBAdapter extends DbAdapterAbstract<SnippetDBModel> {

    public SnippetDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.SNIPPETS);
    }

    @Override
    protected SnippetDBModel createItemFromCursor(Cursor cursor) {
        return new SnippetDBModel(cursor);
    }
}
