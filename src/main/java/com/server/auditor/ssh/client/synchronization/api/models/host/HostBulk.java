package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.SerializedName;

/**
 * A host as the client sends it in a bulk request (`host_set`). A new object has no server id yet
 * and is known by its local id. A reference holds the referenced object's server id, or
 * "<set>/<local id>" while that object has none.
 */
public class HostBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted label and address.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("group")
    private Object group;

    @SerializedName("ssh_config")
    private Object sshConfig;

    @SerializedName("telnet_config")
    private Object telnetConfig;

    public HostBulk(Long localId, Long id, String updatedAt, Boolean shared, String content, Object group, Object sshConfig, Object telnetConfig) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.shared = shared;
        this.content = content;
        this.group = group;
        this.sshConfig = sshConfig;
        this.telnetConfig = telnetConfig;
    }
}
