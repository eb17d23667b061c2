/*
 * Binds the last_connections_cache table, whose columns match last_connections, to the shared
 * adapter base. Each row is read into a LastConnectionDBModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.LastConnectionDBModel;

/**
 * History entries fetched from the server, kept apart from the device's own history.
 */
public class LastConnectionCacheDBAdapter extends DbAdapterAbstract<LastConnectionDBModel> {

    public LastConnectionCacheDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.LAST_CONNECTIONS_CACHE);
    }

    @Override
    protected LastConnectionDBModel createItemFromCursor(Cursor cursor) {
        return new LastConnectionDBModel(cursor);
    }
}
