package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import com.google.gson.annotations.SerializedName;

/**
 * A port-knocking sequence as the client sends it in a bulk request (`portknocking_set`). A new
 * object has no server id yet and is known by its local id. A reference holds the referenced
 * object's server id, or "<set>/<local id>" while that object has none.
 */
public class PortKnockingBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted ports.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("host")
    private Object host;

    public PortKnockingBulk(Long localId, Long id, String updatedAt, Boolean shared, String content, Object host) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.shared = shared;
        this.content = content;
        this.host = host;
    }
}
