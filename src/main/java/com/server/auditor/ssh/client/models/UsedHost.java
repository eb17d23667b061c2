/*
 * Extends a host with the text of when it was used, which the caller sets through setCreatedAt.
 * Unparcelling goes through Host's parcel constructor alone and never assigns createdAt, so a
 * UsedHost made by CREATOR starts with a null createdAt.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;

import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * A host as a past connection used it (a history entry).
 */
public class UsedHost extends Host {

    public UsedHost(Long id, String alias, String host, Long groupId, ConnectionType type, SshProperties sshProperties) {
        super(id, alias, host, groupId, type, sshProperties);
    }

    protected UsedHost(Parcel in) {
        super(in);
    }

    private String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public static final Creator<UsedHost> CREATOR = new Creator<UsedHost>() {
        @Override
        public UsedHost createFromParcel(Parcel in) {
            return new UsedHost(in);
        }

        @Override
        public UsedHost[] newArray(int size) {
            return new UsedHost[size];
        }
    };
}
