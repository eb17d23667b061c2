package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.SerializedName;

/**
 * A tag as the server returns it in a bulk response (`tag_set`).
 */
public class TagFullData {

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
     * The encrypted label.
     */
    @SerializedName("content")
    private String content;
}
