package com.server.auditor.ssh.client.iaas.aws.fragments;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

/**
 * Loads the buckets of an S3 account off the main thread.
 */
public interface S3BucketsInteractor {

    void loadBuckets(String accessKey, String secretKey, String regionName);

    void cancel();

    interface InteractorCallback {
        void onLoading();

        void onOfflineError();

        void onBucketsResponse(List<? extends HostBucketWrapper> buckets);
    }
}
