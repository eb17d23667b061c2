/*
 * Stores a shortcut's key list as one JSON array text column and its position as a real number.
 * toContentValues encodes the array and the Cursor constructor decodes it, e.g. keys {"Ctrl", "C"}
 * go out as ["Ctrl","C"] and come back as a two-element array.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A keyboard shortcut of the terminal's key bar: its keys and its place in the list (lower first).
 */
public class ShortcutsTrainDBModel extends SyncableModel {

    private String[] keys;
    private double order;

    public ShortcutsTrainDBModel(String[] keys, double order) {
        this.keys = keys;
        this.order = order;
    }

    public ShortcutsTrainDBModel(Cursor cursor) {
        super(cursor);
        // SyncableModel has no double helper, so the train_order column is read directly.
        order = cursor.getDouble(cursor.getColumnIndexOrThrow("train_order"));
        try {
            JSONArray array = new JSONArray(getString(cursor, "keys"));
            keys = new String[array.length()];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = array.getString(i);
            }
        } catch (JSONException e) {
            // Unparsable keys text becomes an unchecked exception, so building the model fails
            // instead of yielding empty keys.
            throw new IllegalStateException("Malformed shortcut keys", e);
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        JSONArray array = new JSONArray();
        for (String key : keys) {
            array.put(key);
        }
        values.put("keys", array.toString());
        values.put("train_order", order);
        return values;
    }

    public String[] getKeys() {
        return keys;
    }

    public double getOrder() {
        return order;
    }
}
