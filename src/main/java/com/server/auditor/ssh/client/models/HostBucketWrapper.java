package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

/**
 * What an SFTP panel opens: here an S3 bucket with the keys and region that reach it.
 */
public class HostBucketWrapper {

    private final SftpFragment.S3Connection s3Connection;

    public HostBucketWrapper(SftpFragment.S3Connection s3Connection) {
        this.s3Connection = s3Connection;
    }

    public SftpFragment.S3Connection getS3Connection() {
        return s3Connection;
    }
}
