/*
 * Loads S3 buckets for given AWS keys and a region through S3BucketsInteractorImpl and forwards
 * the interactor's callbacks to the attached view. onResume stores the keys and loads. onRefresh
 * repeats the load with the stored values and does nothing until onResume has supplied all three.
 * As a ViewModel, it cancels the interactor when cleared.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

public final class S3BucketsPresenterImpl extends ViewModel implements S3BucketsContract, S3BucketsInteractor.InteractorCallback {

    private S3BucketsInteractor s3BucketsInteractor;
    /**
     * create sets this field, and the callbacks use it without a check, so create has to run
     * before any load.
     */
    private S3BucketsContract.S3BucketsView view;

    private String accessKey;
    private String secretKey;
    private String regionName;

    public S3BucketsPresenterImpl() {
        s3BucketsInteractor = new S3BucketsInteractorImpl(this);
    }

    @Override
    public void create(S3BucketsContract.S3BucketsView s3BucketsView) {
        view = s3BucketsView;
    }

    /**
     * The keys may be null here and the load still runs, while onRefresh refuses null values.
     */
    @Override
    public void onResume(String accessKeyNullable, String secretKeyNullable, String region) {
        accessKey = accessKeyNullable;
        secretKey = secretKeyNullable;
        regionName = region;

        refreshing(accessKeyNullable, secretKeyNullable, region);
    }

    @Override
    public void onRefresh() {
        if (accessKey == null || secretKey == null || regionName == null) {
            return;
        }

        refreshing(accessKey, secretKey, regionName);
    }

    @Override
    protected void onCleared() {
        s3BucketsInteractor.cancel();

        super.onCleared();
    }

    @Override
    public void onLoading() {
        view.showLoading();
    }

    @Override
    public void onOfflineError() {
        view.showNetworkUnreachable();
        view.clearBuckets();
    }

    @Override
    public void onBucketsResponse(List<? extends HostBucketWrapper> buckets) {
        // An empty list clears the view instead of showing an empty list, the same as
        // onOfflineError does.
        if (buckets.isEmpty()) {
            view.clearBuckets();
        } else {
            view.showBuckets(buckets);
        }
    }

    private void refreshing(String accessKey, String secretKey, String regionName) {
        s3BucketsInteractor.loadBuckets(accessKey, secretKey, regionName);
    }
}
