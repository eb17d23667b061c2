package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.SerializedName;

/**
 * A SSH key as the server returns it in a bulk response (`sshkeycrypt_set`).
 */
public class SshKeyFullData {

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
     * The encrypted label, private and public key and passphrase.
     */
    @SerializedName("content")
    private String content;

    public long getId() {
        return id;
    }

    public Boolean getShared() {
        return shared;
    }
}
