package com.server.auditor.ssh.client.iaas.aws.fragments;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

/**
 * The S3 bucket list: the presenter loads the buckets for the keys and region it is given.
 */
public interface S3BucketsContract {

    void create(S3BucketsView s3BucketsView);

    void onResume(String accessKey, String secretKey, String region);

    void onRefresh();

    interface S3BucketsView {
        void showLoading();

        void showNetworkUnreachable();

        void clearBuckets();

        void showBuckets(List<? extends HostBucketWrapper> buckets);
    }
}
