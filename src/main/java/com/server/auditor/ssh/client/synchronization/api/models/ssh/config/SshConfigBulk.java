package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.SerializedName;

/**
 * A SSH config as the client sends it in a bulk request (`sshconfig_set`). A new object has no
 * server id yet and is known by its local id. A reference holds the referenced object's server id,
 * or "<set>/<local id>" while that object has none.
 */
public class SshConfigBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted port, charset, colour scheme and the other settings.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("proxycommand")
    private Object proxyCommand;

    @SerializedName("startup_snippet")
    private Object startupSnippet;

    public SshConfigBulk(Long localId, Long id, String updatedAt, Boolean shared, String content, Object proxyCommand, Object startupSnippet) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.shared = shared;
        this.content = content;
        this.proxyCommand = proxyCommand;
        this.startupSnippet = startupSnippet;
    }
}
