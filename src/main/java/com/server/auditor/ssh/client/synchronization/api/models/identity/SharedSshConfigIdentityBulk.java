package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;

/**
 * A shared link between an SSH config and an identity as the client sends it in a bulk request
 * (`sharedsshconfigidentity_set`). A new object has no server id yet and is known by its local id.
 * A reference holds the referenced object's server id, or "<set>/<local id>" while that object has
 * none.
 */
public class SharedSshConfigIdentityBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("ssh_config")
    private Object sshConfig;

    @SerializedName("identity")
    private Object identity;

    public SharedSshConfigIdentityBulk(Long localId, Long id, String updatedAt, Object sshConfig, Object identity) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.sshConfig = sshConfig;
        this.identity = identity;
    }
}
