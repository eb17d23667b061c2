package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;

/**
 * A link between a Telnet config and an identity as the client sends it in a bulk request
 * (`telnetconfigidentity_set`). A new object has no server id yet and is known by its local id. A
 * reference holds the referenced object's server id, or "<set>/<local id>" while that object has
 * none.
 */
public class TelnetConfigIdentityBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("telnet_config")
    private Object telnetConfig;

    @SerializedName("identity")
    private Object identity;

    public TelnetConfigIdentityBulk(Long localId, Long id, String updatedAt, Object telnetConfig, Object identity) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.telnetConfig = telnetConfig;
        this.identity = identity;
    }
}
