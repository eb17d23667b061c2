package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.SerializedName;

/**
 * A port-forwarding rule as the client sends it in a bulk request (`pfrule_set`). A new object has
 * no server id yet and is known by its local id. A reference holds the referenced object's server
 * id, or "<set>/<local id>" while that object has none.
 */
public class RuleBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted type, ports and addresses.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("host")
    private Object host;

    public RuleBulk(Long localId, Long id, String updatedAt, Boolean shared, String content, Object host) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.shared = shared;
        this.content = content;
        this.host = host;
    }
}
