package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A shared link between an SSH config and an identity as the server returns it in a bulk response
 * (`sharedsshconfigidentity_set`). References to other objects come as resources holding the server
 * id.
 */
public class SharedSshConfigIdentityFullData {

    @SerializedName("id")
    private long id;

    /**
     * The id the sending device gave the object; null for objects created elsewhere.
     */
    @SerializedName("local_id")
    private Long localId;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("ssh_config")
    private WithRecourseId sshConfig;

    @SerializedName("identity")
    private WithRecourseId identity;
}
