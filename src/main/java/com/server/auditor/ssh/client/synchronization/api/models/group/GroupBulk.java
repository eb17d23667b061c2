package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.SerializedName;

/**
 * A group as the client sends it in a bulk request (`group_set`). A new object has no server id yet
 * and is known by its local id. A reference holds the referenced object's server id, or
 * "<set>/<local id>" while that object has none.
 */
public class GroupBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted label.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("parent_group")
    private Object parentGroup;

    @SerializedName("ssh_config")
    private Object sshConfig;

    @SerializedName("telnet_config")
    private Object telnetConfig;

    public GroupBulk(Long localId, Long id, String updatedAt, Boolean shared, String content, Object parentGroup, Object sshConfig, Object telnetConfig) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.shared = shared;
        this.content = content;
        this.parentGroup = parentGroup;
        this.sshConfig = sshConfig;
        this.telnetConfig = telnetConfig;
    }
}
