package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.models.Identity;

/**
 * A host's SSH settings: port (null means the default) and the identity it signs in with.
 */
public class SshProperties implements Parcelable {

    private Integer port;
    private Identity identity;

    public SshProperties() {
    }

    public SshProperties(Integer port, Identity identity) {
        this.port = port;
        this.identity = identity;
    }

    protected SshProperties(Parcel in) {
        port = (Integer) in.readValue(Integer.class.getClassLoader());
        identity = in.readParcelable(Identity.class.getClassLoader());
    }

    public static final Creator<SshProperties> CREATOR = new Creator<SshProperties>() {
        @Override
        public SshProperties createFromParcel(Parcel in) {
            return new SshProperties(in);
        }

        @Override
        public SshProperties[] newArray(int size) {
            return new SshProperties[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(port);
        dest.writeParcelable(identity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getPort() {
        return port;
    }

    public Identity getIdentity() {
        return identity;
    }
}
