package com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi;

import com.google.gson.annotations.SerializedName;

/**
 * A multi-key record (several keys stored as one object) as the client sends it in a bulk request
 * (`multikey_set`). A new object has no server id yet and is known by its local id.
 */
public class MultiKeyBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * The encrypted keys.
     */
    @SerializedName("content")
    private String content;

    public MultiKeyBulk(Long localId, Long id, String updatedAt, String content) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.content = content;
    }
}
