package com.server.auditor.ssh.client.synchronization.api.models;

/**
 * The account's API key with the salts that come with it.
 */
public class ApiKey {

    private final String username;

    private final String key;

    private final String base64Salt;

    private final String base64HMacSalt;

    public ApiKey(String username, String key, String base64Salt, String base64HMacSalt) {
        this.username = username;
        this.key = key;
        this.base64Salt = base64Salt;
        this.base64HMacSalt = base64HMacSalt;
    }

    public String getUsername() {
        return username;
    }

    public String getKey() {
        return key;
    }

    /**
     * The Authorization header's value the cloud service takes; null without a key.
     */
    public String getAuthorization() {
        return key == null ? null : "ApiKey " + username + ":" + key;
    }

    public String getBase64Salt() {
        return base64Salt;
    }

    public String getBase64HMacSalt() {
        return base64HMacSalt;
    }
}
