package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A group as the server returns it in a bulk response (`group_set`). References to other objects
 * come as resources holding the server id.
 */
public class GroupFullData {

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

    @SerializedName("parent_group")
    private WithRecourseId parentGroup;

    @SerializedName("ssh_config")
    private WithRecourseId sshConfig;

    @SerializedName("telnet_config")
    private WithRecourseId telnetConfig;

    public long getId() {
        return id;
    }

    public WithRecourseId getParentGroupId() {
        return parentGroup;
    }
}
