/*
 * Loads the saved AWS keys, bucket name and region from the app's key-value storage into LiveData
 * when the view model is built, lets the screens read and edit them, and writes them back on
 * request. Each stored value is a UTF-8 byte array read with an empty default, so a missing entry
 * becomes an empty string. keepAwsEc2Credentials and keepAwsS3Credentials persist values, and
 * clearAwsCredentials empties the in-memory copy after calling ConfirmDialogs.clearAwsCredentials.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.amazonaws.regions.Regions;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

/**
 * Holds the AWS keys, region and bucket name for the import screens. Ec2ImportFragment and
 * AwsBucketsFragment both get it from the activity's ViewModelProvider, so one instance is shared
 * across that activity's fragments.
 */
public final class AwsCredentialsViewModel extends ViewModel {

    private final androidx.lifecycle.MutableLiveData<String> accessKeyLiveData = new androidx.lifecycle.MutableLiveData<>();
    private final androidx.lifecycle.MutableLiveData<String> secretKeyLiveData = new androidx.lifecycle.MutableLiveData<>();
    private final androidx.lifecycle.MutableLiveData<String> regionLiveData = new androidx.lifecycle.MutableLiveData<>();
    private final androidx.lifecycle.MutableLiveData<String> specificBucketLiveData = new androidx.lifecycle.MutableLiveData<>();

    /**
     * This flag decides whether startImport persists the keys. It starts true, is reset to true on
     * clear, and lives only in memory, so it is never read from storage.
     */
    private boolean isKeepCredentials = true;


    /**
     * ViewModelProvider caches the instance per activity, so storage is read once for that scope,
     * not once per fragment.
     */
    public AwsCredentialsViewModel() {

        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();
        byte[] accessKey = keyValueStorage.read(EC2_ACCESS_KEY_ID, new byte[0]);
        String accessKeyEc2 = new String(accessKey, kotlin.text.Charsets.UTF_8);

        byte[] secretKey = keyValueStorage.read(EC2_SECRET_KEY, new byte[0]);
        String secretKeyEc2 = new String(secretKey, kotlin.text.Charsets.UTF_8);

        byte[] bucketName = keyValueStorage.read(S3_BUCKET_NAME, new byte[0]);
        String bucketNameEc2 = new String(bucketName, kotlin.text.Charsets.UTF_8);

        byte[] regionName = keyValueStorage.read(S3_REGION_NAME, new byte[0]);
        String regionNameStr = new String(regionName, kotlin.text.Charsets.UTF_8);

        accessKeyLiveData.setValue(accessKeyEc2);
        secretKeyLiveData.setValue(secretKeyEc2);

        // The bucket name is set even when it is empty, unlike the region below, which falls back
        // to a default.
        specificBucketLiveData.setValue(bucketNameEc2);
        // An empty stored region, such as one that was never saved and reads as "", becomes the
        // AWS SDK default region name, so the region observer starts with a real region.
        if (!TextUtils.isEmpty(regionNameStr)) {
            regionLiveData.setValue(regionNameStr);
        } else {
            regionLiveData.setValue(Regions.DEFAULT_REGION.getName());
        }

    }

    public final androidx.lifecycle.MutableLiveData<String> getAccessKeyLiveData() {
        return accessKeyLiveData;
    }

    public final androidx.lifecycle.MutableLiveData<String> getSecretKeyLiveData() {
        return secretKeyLiveData;
    }

    public final androidx.lifecycle.MutableLiveData<String> getRegionLiveData() {
        return regionLiveData;
    }

    public final androidx.lifecycle.MutableLiveData<String> getSpecificBucketLiveData() {
        return specificBucketLiveData;
    }

    public final boolean isKeepCredentials() {
        return isKeepCredentials;
    }

    public final void setKeepCredentials(boolean keepCredentials) {
        this.isKeepCredentials = keepCredentials;
    }

    /**
     * This writes the keys and region but leaves any stored bucket name untouched. A null argument
     * throws NullPointerException from getBytes.
     */
    public final void keepAwsEc2Credentials(String accessKeyPlain, String secretTokenPlain, String regionNamePlain){
        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();
        keyValueStorage.write(EC2_ACCESS_KEY_ID, accessKeyPlain.getBytes(kotlin.text.Charsets.UTF_8));
        keyValueStorage.write(EC2_SECRET_KEY, secretTokenPlain.getBytes(kotlin.text.Charsets.UTF_8));
        keyValueStorage.write(S3_REGION_NAME, regionNamePlain.getBytes(kotlin.text.Charsets.UTF_8));
    }

    /**
     * This does the same as keepAwsEc2Credentials and also writes the bucket name, overwriting all
     * four entries.
     */
    public final void keepAwsS3Credentials(String accessKeyPlain, String secretTokenPlain, String bucketNamePlain, String regionNamePlain){
        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();
        keyValueStorage.write(EC2_ACCESS_KEY_ID, accessKeyPlain.getBytes(kotlin.text.Charsets.UTF_8));
        keyValueStorage.write(EC2_SECRET_KEY, secretTokenPlain.getBytes(kotlin.text.Charsets.UTF_8));
        keyValueStorage.write(S3_BUCKET_NAME, bucketNamePlain.getBytes(kotlin.text.Charsets.UTF_8));
        keyValueStorage.write(S3_REGION_NAME, regionNamePlain.getBytes(kotlin.text.Charsets.UTF_8));
    }

    /**
     * It must run on the main thread, as LiveData.setValue requires. The new values notify
     * observers, so an active Ec2ImportFragment empties its fields and shows the choose-region
     * prompt.
     */
    public final void clearAwsCredentials() {
        ConfirmDialogs.clearAwsCredentials();

        accessKeyLiveData.setValue("");
        secretKeyLiveData.setValue("");
        // The region is set to empty here, not to the default region used at construction.
        regionLiveData.setValue("");
        specificBucketLiveData.setValue("");
        isKeepCredentials = true;
    }

    /**
     * Storage keys. Ec2ImportFragment reads the first two under identical strings, so a change
     * here must be made there too.
     */
    final static String EC2_ACCESS_KEY_ID = "613537C447A8182B3109229DB0C8";

    final static String EC2_SECRET_KEY = "61CEEB4A59130A82D768BC147474";

    final static String S3_BUCKET_NAME = "6177735F73335F6275636B65745F6E616D65";

    final static String S3_REGION_NAME = "6177735F73335F726567696F6E5F6E616D65";
}
