/*
 * Base of the row models: it holds the sync fields every row shares and moves them through three
 * paths, from a Cursor, into ContentValues, and to and from a Parcel. Subclasses call the matching
 * super constructor or super.toContentValues first and then add their own columns. Parcelable
 * subclasses call writeSyncFields before writing their own fields, so the Parcel constructor reads
 * in the same order. The static cursor helpers look columns up by name and throw
 * IllegalArgumentException when a column is absent.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

/**
 * Common part of every stored row: the local id, the id the server gave it, the server's update
 * time, the sync status and the shared (team) flag.
 */
public abstract class SyncableModel {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_ON_SERVER = "id_on_server";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_IS_SHARED = "is_shared";

    /**
     * In sync with the server.
     */
    public static final int STATUS_SYNCED = 0;
    /**
     * Created or changed locally, waiting to be sent.
     */
    public static final int STATUS_UPDATED = 1;
    /**
     * Deleted locally, kept until the deletion is sent.
     */
    public static final int STATUS_DELETED = 2;

    /**
     * Local row id; stays 0 on a model made with the no-arg constructor until setIdInDatabase is
     * called.
     */
    protected long idInDatabase;
    /**
     * Nullable; a NULL id_on_server reads as null.
     */
    protected Long idOnServer;
    protected String updatedAtTime;
    /**
     * A model built in code starts as STATUS_UPDATED, i.e. waiting to be sent; the Cursor and
     * Parcel constructors overwrite this with the stored value.
     */
    protected int status = STATUS_UPDATED;
    protected boolean isShared;

    protected SyncableModel() {
    }

    protected SyncableModel(Cursor cursor) {
        // Read without the null-aware helper because _id is a primitive long.
        idInDatabase = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
        idOnServer = getLong(cursor, COLUMN_ID_ON_SERVER);
        updatedAtTime = getString(cursor, COLUMN_UPDATED_AT);
        status = getInt(cursor, COLUMN_STATUS);
        isShared = getInt(cursor, COLUMN_IS_SHARED) != 0;
    }

    protected SyncableModel(Parcel in) {
        idInDatabase = in.readLong();
        // writeValue and readValue keep a null server id null, which writeLong and readLong could
        // not carry.
        idOnServer = (Long) in.readValue(Long.class.getClassLoader());
        updatedAtTime = in.readString();
        status = in.readInt();
        isShared = in.readInt() != 0;
    }

    protected void writeSyncFields(Parcel dest) {
        dest.writeLong(idInDatabase);
        dest.writeValue(idOnServer);
        dest.writeString(updatedAtTime);
        dest.writeInt(status);
        dest.writeInt(isShared ? 1 : 0);
    }

    /**
     * Values of every column but _id, so the same values serve insert and update.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_ON_SERVER, idOnServer);
        values.put(COLUMN_UPDATED_AT, updatedAtTime);
        values.put(COLUMN_STATUS, status);
        values.put(COLUMN_IS_SHARED, isShared ? 1 : 0);
        return values;
    }

    protected static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Checks isNull first, so a NULL column gives null rather than whatever getLong returns for
     * it.
     */
    protected static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    /**
     * The same null check for Integer columns, used where an unset value such as a port must stay
     * distinct from any number.
     */
    protected static Integer getInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    protected static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public Long getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(Long idOnServer) {
        this.idOnServer = idOnServer;
    }

    public String getUpdatedAtTime() {
        return updatedAtTime;
    }

    public void setUpdatedAtTime(String updatedAtTime) {
        this.updatedAtTime = updatedAtTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }
}
