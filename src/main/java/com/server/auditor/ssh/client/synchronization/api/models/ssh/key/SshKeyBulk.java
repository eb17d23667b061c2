package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.SerializedName;

/**
 * A SSH key as the client sends it in a bulk request (`sshkeycrypt_set`). A new object has no
 * server id yet and is known by its local id.
 */
public class SshKeyBulk {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("id")
    private Long id;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("shared")
    private Boolean shared;

    /**
     * The encrypted label, private and public key and passphrase.
     */
    @SerializedName("content")
    private String content;

    public SshKeyBulk(Long localId, Long id, String updatedAt, Boolean shared, String content) {
        this.localId = localId;
        this.id = id;
        this.updatedAt = updatedAt;
        this.shared = shared;
        this.content = content;
    }
}
