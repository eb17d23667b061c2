package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.SerializedName;

/**
 * A known host as the server returns it in a bulk response (`knownhost_set`).
 */
public class KnownHostFullData {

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
     * The encrypted host name and public key.
     */
    @SerializedName("content")
    private String content;
}
