package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.SerializedName;

/**
 * A snippet as the server returns it in a bulk response (`snippet_set`).
 */
public class SnippetFullData {

    @SerializedName("id")
    private long id;

    /**
     * The id the sending device gave the object; null for objects created elsewhere.
     */
    @SerializedName("local_id")
    private Long localId;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * True when the object belongs to the team and is encrypted with the team key.
     */
    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted label and script.
     */
    @SerializedName("content")
    private String content;
}
