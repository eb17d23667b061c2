/*
 * Exposes each DBHelper table through a content URI whose single path segment is the table name.
 * getTable validates that segment before any query, insert, update or delete reaches SQLite.
 * Returned cursors are registered for notifications on the table URI. Inserts, and any update or
 * delete that touches at least one row, notify that URI so that observers reload. The helper is
 * built in onCreate, and the database is opened lazily on first access.
 */
package com.server.auditor.ssh.client.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * Serves the tables of DBHelper as content://AUTHORITY/<table>. Selections and values come from
 * the DB adapters; the table name is checked against the schema.
 */
public class SAContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.server.auditor.ssh.client.provider";

    private DBHelper dbHelper;

    public static Uri getTableUri(String table) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(table).build();
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DBHelper(getContext());
        return true;
    }

    private static String getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 1 || !DBHelper.isKnownTable(segments.get(0))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return segments.get(0);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insertOrThrow(getTable(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
