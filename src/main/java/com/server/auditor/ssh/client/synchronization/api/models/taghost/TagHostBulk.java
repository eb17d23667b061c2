package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.SerializedName;

/**
 * A link between a tag and a host as the client sends it in a bulk request (`taghost_set`). A new
 * object has no server id yet and is known by its local id. A reference holds the referenced
 * object's server id, or "<set>/<local id>" while that object has none.
 */
public class TagHostBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("tag")
    private Object tag;

    @SerializedName("host")
    private Object host;

    public TagHostBulk(Long localId, Long id, String updatedAt, Object tag, Object host) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.tag = tag;
        this.host = host;
    }
}
