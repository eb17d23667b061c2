/*
 * Holds a named sign-in identity: the user name, password and optional SSH key it inherits from
 * Authentication, plus a shared flag and a visibility flag. It travels between Android components
 * as a Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so the two must always change together. getType() works out the sign-in kind from
 * which credentials are filled in.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * A stored identity as the screens show it. getId() is the identity's local id.
 */
public class Identity extends Authentication implements Parcelable {

    /**
     * What the identity signs in with.
     */
    public enum Type {
        none, password, key, both
    }

    private long id;
    private String title;
    private boolean isShared;
    /**
     * Defaults to true, so an identity made with the empty constructor counts as visible.
     */
    private boolean isVisible = true;

    public Identity() {
    }

    public Identity(long id, String title, String username, String password, SshKeyDBModel sshKey,
                    boolean isShared, boolean isVisible) {
        super(username, password, sshKey);
        this.id = id;
        this.title = title;
        this.isShared = isShared;
        this.isVisible = isVisible;
    }

    protected Identity(Parcel in) {
        id = in.readLong();
        title = in.readString();
        username = in.readString();
        password = in.readString();
        sshKey = in.readParcelable(SshKeyDBModel.class.getClassLoader());
        // Booleans travel as ints: writeToParcel writes 1 or 0, and any non-zero value reads back
        // as true.
        isShared = in.readInt() != 0;
        isVisible = in.readInt() != 0;
    }

    public static final Creator<Identity> CREATOR = new Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel in) {
            return new Identity(in);
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeParcelable(sshKey, flags);
        dest.writeInt(isShared ? 1 : 0);
        dest.writeInt(isVisible ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShared() {
        return isShared;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * A password counts only when it is non-empty. A key with a null or "" password gives key, no
     * key and no password gives none, and a key plus any non-empty password gives both.
     */
    public Type getType() {
        boolean hasPassword = !TextUtils.isEmpty(password);
        if (sshKey != null) {
            return hasPassword ? Type.both : Type.key;
        }
        return hasPassword ? Type.password : Type.none;
    }
}
