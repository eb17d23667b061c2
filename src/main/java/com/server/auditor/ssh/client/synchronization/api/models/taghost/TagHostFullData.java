package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A link between a tag and a host as the server returns it in a bulk response (`taghost_set`).
 * References to other objects come as resources holding the server id.
 */
public class TagHostFullData {

    @SerializedName("id")
    private long id;

    /**
     * The id the sending device gave the object; null for objects created elsewhere.
     */
    @SerializedName("local_id")
    private Long localId;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("tag")
    private WithRecourseId tag;

    @SerializedName("host")
    private WithRecourseId host;
}
