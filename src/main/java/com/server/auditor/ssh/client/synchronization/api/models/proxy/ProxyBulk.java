package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.SerializedName;

/**
 * A proxy command as the client sends it in a bulk request (`proxycommand_set`). A new object has
 * no server id yet and is known by its local id. A reference holds the referenced object's server
 * id, or "<set>/<local id>" while that object has none.
 */
public class ProxyBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted command.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("identity")
    private Object identity;

    public ProxyBulk(Long localId, Long id, String updatedAt, Boolean shared, String content, Object identity) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.shared = shared;
        this.content = content;
        this.identity = identity;
    }
}
