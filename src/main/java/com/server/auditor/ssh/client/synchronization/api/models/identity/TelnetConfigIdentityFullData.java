package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A link between a Telnet config and an identity as the server returns it in a bulk response
 * (`telnetconfigidentity_set`). References to other objects come as resources holding the server
 * id.
 */
public class TelnetConfigIdentityFullData {

    @SerializedName("id")
    private long id;

    /**
     * The id the sending device gave the object; null for objects created elsewhere.
     */
    @SerializedName("local_id")
    private Long localId;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("telnet_config")
    private WithRecourseId telnetConfig;

    @SerializedName("identity")
    private WithRecourseId identity;
}
