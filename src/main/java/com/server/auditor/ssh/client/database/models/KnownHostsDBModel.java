/*
 * Holds one known-hosts entry that pairs a hostname with a public key string. It is read from a
 * cursor or built from both values, and written back under the hostname and public_key columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class KnownHostsDBModel extends SyncableModel {

    private String hostname;
    private String publicKey;

    public KnownHostsDBModel(String hostname, String publicKey) {
        this.hostname = hostname;
        this.publicKey = publicKey;
    }

    public KnownHostsDBModel(Cursor cursor) {
        super(cursor);
        // The two column names read here must stay in step with those written in toContentValues.
        hostname = getString(cursor, "hostname");
        publicKey = getString(cursor, "public_key");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("hostname", hostname);
        values.put("public_key", publicKey);
        return values;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
