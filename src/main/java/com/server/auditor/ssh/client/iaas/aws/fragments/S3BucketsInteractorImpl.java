package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Lists the account's S3 buckets on a background thread and answers on the main thread, one
 * wrapper per bucket. With no region chosen the SDK's default region is used, as the key form
 * does. A failed request (rejected keys, no network) is reported as offline.
 */
public final class S3BucketsInteractorImpl implements S3BucketsInteractor {

    private final InteractorCallback callback;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Future<?> request;

    public S3BucketsInteractorImpl(InteractorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadBuckets(String accessKey, String secretKey, String regionName) {
        cancel();
        callback.onLoading();
        request = executor.submit(() -> {
            List<HostBucketWrapper> buckets = new ArrayList<>();
            try {
                Region region = regionName.isEmpty()
                        ? Region.getRegion(Regions.DEFAULT_REGION) : Region.getRegion(regionName);
                AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey), region);
                for (Bucket bucket : client.listBuckets()) {
                    buckets.add(new HostBucketWrapper(new SftpFragment.S3Connection(accessKey, secretKey, bucket, region.getName())));
                }
            } catch (RuntimeException e) {
                timber.log.Timber.e(e);
                mainHandler.post(callback::onOfflineError);
                return;
            }
            mainHandler.post(() -> callback.onBucketsResponse(buckets));
        });
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel(true);
        }
    }
}
