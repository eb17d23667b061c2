package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A host as the server returns it in a bulk response (`host_set`). References to other objects come
 * as resources holding the server id.
 */
public class HostFullData {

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
     * The encrypted label and address.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("group")
    private WithRecourseId group;

    @SerializedName("ssh_config")
    private WithRecourseId sshConfig;

    @SerializedName("telnet_config")
    private WithRecourseId telnetConfig;
}
