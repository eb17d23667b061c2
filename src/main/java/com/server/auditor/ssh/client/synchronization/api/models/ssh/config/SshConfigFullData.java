package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A SSH config as the server returns it in a bulk response (`sshconfig_set`). References to other
 * objects come as resources holding the server id.
 */
public class SshConfigFullData {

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
     * The encrypted port, charset, colour scheme and the other settings.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("proxycommand")
    private WithRecourseId proxyCommand;

    @SerializedName("startup_snippet")
    private WithRecourseId startupSnippet;
}
