package com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi;

import com.google.gson.annotations.SerializedName;

/**
 * A multi-key record (several keys stored as one object) as the server returns it in a bulk
 * response (`multikey_set`).
 */
public class MultiKeyFullData {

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
     * The encrypted keys.
     */
    @SerializedName("content")
    private String content;
}
