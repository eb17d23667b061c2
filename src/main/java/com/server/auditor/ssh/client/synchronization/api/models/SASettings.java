package com.server.auditor.ssh.client.synchronization.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * The account's sync settings as sent to the server. A new instance turns on the sync of SSH keys
 * and passwords, the one setting the app changes.
 */
public class SASettings {

    @SerializedName("synchronize_keys_and_passwords")
    private final boolean synchronizeKeysAndPasswords = true;
}
