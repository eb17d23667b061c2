package com.server.auditor.ssh.client.synchronization.api.submodels;

import com.google.gson.annotations.SerializedName;

/**
 * A reference from one synced object to another, as the server sends it: the referenced
 * resource with its server id.
 */
public class WithRecourseId {

    @SerializedName("id")
    private long id;

    public long getId() {
        return id;
    }
}
