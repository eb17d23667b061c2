/*
 * Holds one multi-key row that pairs a label with a public key string. The cursor constructor
 * reads the label and public_key columns, and toContentValues writes them back.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class MultiKeyDBModel extends SyncableModel {

    private String label;
    /**
     * Kept as the full key text. MultiKeyDBAdapter.getItemsForBaseAdapter trims it and takes the
     * part before the first space as the algorithm, treating null as empty.
     */
    private String publicKey;

    public MultiKeyDBModel(String label, String publicKey) {
        this.label = label;
        this.publicKey = publicKey;
    }

    public MultiKeyDBModel(Cursor cursor) {
        super(cursor);
        label = getString(cursor, "label");
        publicKey = getString(cursor, "public_key");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("label", label);
        values.put("public_key", publicKey);
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
