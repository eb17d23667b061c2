/*
 * Holds one snippet row (a title, a command expression and a close-after-run flag) and moves it
 * two ways: to and from the database through the Cursor constructor and toContentValues, and
 * between components as a Parcelable. In both paths SyncableModel handles the shared fields first,
 * and the flag is kept as an integer, 1 for true and 0 for false.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class SnippetDBModel extends SyncableModel implements Parcelable {

    private String title;
    private String expression;
    private boolean closeAfterRunDefault;

    public SnippetDBModel(String title, String expression, boolean closeAfterRunDefault) {
        this.title = title;
        this.expression = expression;
        this.closeAfterRunDefault = closeAfterRunDefault;
    }

    public SnippetDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        expression = getString(cursor, "expression");
        // Any non-zero value reads as true, e.g. 1 or 2.
        closeAfterRunDefault = getInt(cursor, "close_after_run") != 0;
    }

    /**
     * Reads the sync fields through super(in), then title, expression and flag, which is exactly
     * the order writeToParcel writes them; adding a field means changing both in step.
     */
    protected SnippetDBModel(Parcel in) {
        super(in);
        title = in.readString();
        expression = in.readString();
        closeAfterRunDefault = in.readInt() != 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<SnippetDBModel> CREATOR = new Creator<SnippetDBModel>() {
        @Override
        public SnippetDBModel createFromParcel(Parcel in) {
            return new SnippetDBModel(in);
        }

        @Override
        public SnippetDBModel[] newArray(int size) {
            return new SnippetDBModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeSyncFields(dest);
        dest.writeString(title);
        dest.writeString(expression);
        dest.writeInt(closeAfterRunDefault ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("expression", expression);
        values.put("close_after_run", closeAfterRunDefault ? 1 : 0);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public boolean getCloseAfterRunDefault() {
        return closeAfterRunDefault;
    }
}
