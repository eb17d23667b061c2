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
}
