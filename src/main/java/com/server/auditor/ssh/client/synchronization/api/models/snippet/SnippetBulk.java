package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.SerializedName;

/**
 * A snippet as the client sends it in a bulk request (`snippet_set`). A new object has no server id
 * yet and is known by its local id.
 */
public class SnippetBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted label and script.
     */
    @SerializedName("content")
    private String content;

    public SnippetBulk(Long localId, Long id, String updatedAt, Boolean shared, String content) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.shared = shared;
        this.content = content;
    }
}
