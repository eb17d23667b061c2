package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.server.auditor.ssh.client.database.SAContentProvider;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one table through the app's content provider. Rows are never dropped by the
 * sync-aware calls: markItemAsDeleted only sets status 2, and the "not deleted" lists skip such
 * rows. The remove* calls delete rows outright.
 */
public abstract class DbAdapterAbstract<T extends SyncableModel> {

    protected static final String NOT_DELETED = SyncableModel.COLUMN_STATUS + " != " + SyncableModel.STATUS_DELETED;
    private static final String BY_ID = SyncableModel.COLUMN_ID + " = ?";
    private static final String BY_REMOTE_ID = SyncableModel.COLUMN_ID_ON_SERVER + " = ?";

    protected final ContentResolver contentResolver;
    protected final Uri uri;

    protected DbAdapterAbstract(ContentResolver contentResolver, String table) {
        this.contentResolver = contentResolver;
        this.uri = SAContentProvider.getTableUri(table);
    }

    protected abstract T createItemFromCursor(Cursor cursor);

    /**
     * Inserts the model, stores its new local id in it and returns that id.
     */
    public long add(T item) {
        Uri itemUri = contentResolver.insert(uri, item.toContentValues());
        long id = ContentUris.parseId(itemUri);
        item.setIdInDatabase(id);
        return id;
    }

    public T getItemByLocalId(long localId) {
        return getFirstItem(BY_ID, new String[]{String.valueOf(localId)});
    }

    public T getItemByRemoteId(long remoteId) {
        return getFirstItem(BY_REMOTE_ID, new String[]{String.valueOf(remoteId)});
    }

    /**
     * All rows matching the where-clause, deleted ones included; null selects every row.
     */
    public List<T> getItemList(String selection) {
        return getItemList(selection, null);
    }

    protected List<T> getItemList(String selection, String[] selectionArgs) {
        List<T> items = new ArrayList<>();
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, SyncableModel.COLUMN_ID);
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                items.add(createItemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    protected T getFirstItem(String selection, String[] selectionArgs) {
        List<T> items = getItemList(selection, selectionArgs);
        return items.isEmpty() ? null : items.get(0);
    }

    public List<T> getItemListWhichNotDeleted() {
        return getItemList(NOT_DELETED, null);
    }

    /**
     * Not deleted rows whose column holds the given id.
     */
    protected List<T> getItemListWhichNotDeleted(String column, long value) {
        return getItemList(column + " = ? AND " + NOT_DELETED, new String[]{String.valueOf(value)});
    }

    /**
     * Writes every field of the model into the row with that local id; returns the rows changed.
     */
    public int editByLocalId(int localId, T item) {
        return contentResolver.update(uri, item.toContentValues(), BY_ID, new String[]{String.valueOf(localId)});
    }

    /**
     * Soft delete: the row stays, with status 2, until the deletion is synced.
     */
    public int markItemAsDeleted(long localId) {
        ContentValues values = new ContentValues();
        values.put(SyncableModel.COLUMN_STATUS, SyncableModel.STATUS_DELETED);
        return contentResolver.update(uri, values, BY_ID, new String[]{String.valueOf(localId)});
    }

    /**
     * Synced rows (status 0) become changed (status 1); returns the rows changed.
     */
    public int markSyncedItemsChanged() {
        ContentValues values = new ContentValues();
        values.put(SyncableModel.COLUMN_STATUS, SyncableModel.STATUS_UPDATED);
        return contentResolver.update(uri, values, SyncableModel.COLUMN_STATUS + " = ?",
                new String[]{String.valueOf(SyncableModel.STATUS_SYNCED)});
    }

    public int removeItemByLocalId(long localId) {
        return contentResolver.delete(uri, BY_ID, new String[]{String.valueOf(localId)});
    }

    public int removeItemByRemoteId(long remoteId) {
        return contentResolver.delete(uri, BY_REMOTE_ID, new String[]{String.valueOf(remoteId)});
    }

    /**
     * Deletes the rows matching the where-clause.
     */
    public int remove(String where) {
        return contentResolver.delete(uri, where, null);
    }
}
