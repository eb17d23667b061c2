package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.SerializedName;

/**
 * A known host as the client sends it in a bulk request (`knownhost_set`). A new object has no
 * server id yet and is known by its local id.
 */
public class KnownHostBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * The encrypted host name and public key.
     */
    @SerializedName("content")
    private String content;

    public KnownHostBulk(Long localId, Long id, String updatedAt, String content) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.content = content;
    }
}
