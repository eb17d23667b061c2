/*
 * Holds only the listener that the bucket picker calls with the chosen bucket; the private
 * constructor prevents instances.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.buckets;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

/**
 * Callbacks of the S3 bucket picker.
 */
public final class BucketSelectionCallbacks {

    private BucketSelectionCallbacks() {
    }

    public interface BucketSelectionListener {
        void onBucketSelected(HostBucketWrapper bucket);
    }
}
