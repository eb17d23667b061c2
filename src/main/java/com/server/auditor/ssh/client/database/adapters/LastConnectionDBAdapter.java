/*
 * Connects the generic DbAdapterAbstract to the DBHelper.LAST_CONNECTIONS table. Its one override
 * turns each cursor row into a LastConnectionDBModel, and every other operation is inherited from
 * the base class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.LastConnectionDBModel;

public class LastConnectionDBAdapter extends DbAdapterAbstract<LastConnectionDBModel> {

    public LastConnectionDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.LAST_CONNECTIONS);
    }

    @Override
    protected LastConnectionDBModel createItemFromCursor(Cursor cursor) {
        return new LastConnectionDBModel(cursor);
    }
}
