package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import com.google.gson.annotations.SerializedName;

/**
 * A Telnet config as the client sends it in a bulk request (`telnetconfig_set`). A new object has
 * no server id yet and is known by its local id.
 */
public class TelnetConfigBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted port, charset and colour scheme.
     */
    @SerializedName("content")
    private String content;

    public TelnetConfigBulk(Long localId, Long id, String updatedAt, Boolean shared, String content) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.shared = shared;
        this.content = content;
    }
}
