package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A host chain (the jump hosts an SSH config goes through) as the server returns it in a bulk
 * response (`hostchain_set`). References to other objects come as resources holding the server id.
 */
public class ChainHostFullData {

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
     * The encrypted hosts of the chain.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("ssh_config")
    private WithRecourseId sshConfig;
}
