package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;

/**
 * An identity as the client sends it in a bulk request (`identity_set`). A new object has no server
 * id yet and is known by its local id. A reference holds the referenced object's server id, or
 * "<set>/<local id>" while that object has none.
 */
public class IdentityBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted label, username and password.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("ssh_key")
    private Object sshKey;

    public IdentityBulk(Long localId, Long id, String updatedAt, Boolean shared, String content, Object sshKey) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.shared = shared;
        this.content = content;
        this.sshKey = sshKey;
    }
}
