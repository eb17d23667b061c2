/*
 * Holds one SSH key row (its label, private and public key text, passphrase and key type) and
 * carries it both to the database, through the Cursor constructor and toContentValues, and across
 * components as a Parcelable. SyncableModel reads and writes the shared sync fields first in each
 * path. All five fields are plain strings, and only the label can be changed after construction.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class SshKeyDBModel extends SyncableModel implements Parcelable {

    private String label;
    private String privateKey;
    private String publicKey;
    private String passphrase;
    private String keyType;

    public SshKeyDBModel(String label, String privateKey, String publicKey, String passphrase, String keyType) {
        this.label = label;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.passphrase = passphrase;
        this.keyType = keyType;
    }

    public SshKeyDBModel(Cursor cursor) {
        super(cursor);
        label = getString(cursor, "label");
        privateKey = getString(cursor, "private_key");
        publicKey = getString(cursor, "public_key");
        passphrase = getString(cursor, "passphrase");
        keyType = getString(cursor, "key_type");
    }

    /**
     * Reads fields in the order writeToParcel writes them: sync fields, label, private key, public
     * key, passphrase, key type; swapping any two writes would load one string into another field.
     */
    protected SshKeyDBModel(Parcel in) {
        super(in);
        label = in.readString();
        privateKey = in.readString();
        publicKey = in.readString();
        passphrase = in.readString();
        keyType = in.readString();
    }

    public static final Creator<SshKeyDBModel> CREATOR = new Creator<SshKeyDBModel>() {
        @Override
        public SshKeyDBModel createFromParcel(Parcel in) {
            return new SshKeyDBModel(in);
        }

        @Override
        public SshKeyDBModel[] newArray(int size) {
            return new SshKeyDBModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeSyncFields(dest);
        dest.writeString(label);
        dest.writeString(privateKey);
        dest.writeString(publicKey);
        dest.writeString(passphrase);
        dest.writeString(keyType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues toContentValues() {
        // All five key columns are written on each save, so an update replaces every one of them
        // with this object's values.
        ContentValues values = super.toContentValues();
        values.put("label", label);
        values.put("private_key", privateKey);
        values.put("public_key", publicKey);
        values.put("passphrase", passphrase);
        values.put("key_type", keyType);
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String getKeyType() {
        return keyType;
    }
}
