/*
 * Holds a host's SSH port and identity and parcels only those two values, rebuilding the rest when
 * it is read back. The constructor passes the identity's user name and password to
 * ConnectionRemoteProperties with 22 as the default port. So getPortOrDefaultValue() gives 22 for
 * a null port; for example, new SshProperties() resolves to port 22 with no user and no password.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.models.Identity;

/**
 * A host's SSH settings: port (null means the default) and the identity it signs in with.
 */
public class SshProperties extends ConnectionRemoteProperties implements Parcelable {

    private Integer port;
    private Identity identity;

    public SshProperties() {
        this(null, null);
    }

    public SshProperties(Integer port, Identity identity) {
        // A null identity leaves user and password null, and no proxy is ever set here.
        super(port, 22, identity != null ? identity.getUsername() : null, identity != null ? identity.getPassword() : null, null);
        this.port = port;
        this.identity = identity;
    }

    /**
     * Reads the port, then the identity, in the order writeToParcel writes them. Going through the
     * main constructor derives the user, password and default port again from those two values.
     */
    protected SshProperties(Parcel in) {
        this((Integer) in.readValue(Integer.class.getClassLoader()), in.readParcelable(Identity.class.getClassLoader()));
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

    /**
     * Hosts keep no mosh or environment settings here: SSH sessions run without mosh and with the
     * default environment.
     */
    public boolean isUseMosh() {
        return false;
    }

    public String getMoshServerCommand() {
        return null;
    }

    public String getEnvironmentVariables() {
        return "";
    }
}
