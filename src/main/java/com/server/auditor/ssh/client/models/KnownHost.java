package com.server.auditor.ssh.client.models;

/**
 * A trusted host key as the known-hosts screens show it. getId() is the row's local id.
 */
public class KnownHost {

    private final long id;
    private final String hostname;
    private final String publicKey;

    public KnownHost(long id, String hostname, String publicKey) {
        this.id = id;
        this.hostname = hostname;
        this.publicKey = publicKey;
    }

    public long getId() {
        return id;
    }

    public String getHostname() {
        return hostname;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
