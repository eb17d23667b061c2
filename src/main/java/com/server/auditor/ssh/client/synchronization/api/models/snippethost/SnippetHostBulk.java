package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import com.google.gson.annotations.SerializedName;

/**
 * A link between a snippet and a host as the client sends it in a bulk request (`hostsnippet_set`).
 * A new object has no server id yet and is known by its local id. A reference holds the referenced
 * object's server id, or "<set>/<local id>" while that object has none.
 */
public class SnippetHostBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("snippet")
    private Object snippet;

    @SerializedName("host")
    private Object host;

    public SnippetHostBulk(Long localId, Long id, String updatedAt, Object snippet, Object host) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.snippet = snippet;
        this.host = host;
    }
}
