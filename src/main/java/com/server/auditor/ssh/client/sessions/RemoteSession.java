package com.server.auditor.ssh.client.sessions;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * A file session: over SSH to a connection, or to a storage bucket (then without a connection).
 */
public class RemoteSession {

    private final Connection sshConnection;
    private final String bucketName;

    public RemoteSession(Connection sshConnection, String bucketName) {
        this.sshConnection = sshConnection;
        this.bucketName = bucketName;
    }

    public Connection getSshConnection() {
        return sshConnection;
    }

    public String getBucketName() {
        return bucketName;
    }
}
