package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A proxy command as the server returns it in a bulk response (`proxycommand_set`). References to
 * other objects come as resources holding the server id.
 */
public class ProxyFullData {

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
     * The encrypted command.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("identity")
    private WithRecourseId identity;

    public WithRecourseId getIdentityId() {
        return identity;
    }
}
