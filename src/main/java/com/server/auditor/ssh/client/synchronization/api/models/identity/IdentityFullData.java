package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * An identity as the server returns it in a bulk response (`identity_set`). References to other
 * objects come as resources holding the server id.
 */
public class IdentityFullData {

    @SerializedName("id")
    private long id;

    /**
     * The id the sending device gave the object; null for objects created elsewhere.
     */
    @SerializedName("local_id")
    private Long localId;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * True when the object belongs to the team and is encrypted with the team key.
     */
    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted label, username and password.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("ssh_key")
    private WithRecourseId sshKey;

    public long getId() {
        return id;
    }

    public Long getLocalId() {
        return localId;
    }

    public Boolean getShared() {
        return shared;
    }

    public WithRecourseId getSshKeyId() {
        return sshKey;
    }
}
