package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.google.gson.annotations.SerializedName;

/**
 * A host chain (the jump hosts an SSH config goes through) as the client sends it in a bulk request
 * (`hostchain_set`). A new object has no server id yet and is known by its local id. A reference
 * holds the referenced object's server id, or "<set>/<local id>" while that object has none.
 */
public class ChainHostBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * The encrypted hosts of the chain.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("ssh_config")
    private Object sshConfig;

    public ChainHostBulk(Long localId, Long id, String updatedAt, String content, Object sshConfig) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.content = content;
        this.sshConfig = sshConfig;
    }
}
