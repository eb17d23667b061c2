/*
 * Holds the username, password and key a connection signs in with; subclasses may set the
 * protected fields, and from outside only the key can be replaced.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Credentials to sign in with: username, password and/or an SSH key.
 */
public class Authentication {

    protected String username;
    protected String password;
    protected SshKeyDBModel sshKey;

    /**
     * Leaves all three fields null.
     */
    public Authentication() {
    }

    public Authentication(String username, String password, SshKeyDBModel sshKey) {
        this.username = username;
        this.password = password;
        this.sshKey = sshKey;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public SshKeyDBModel getSshKey() {
        return sshKey;
    }

    public void setSshKey(SshKeyDBModel sshKey) {
        this.sshKey = sshKey;
    }
}
