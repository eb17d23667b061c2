package com.server.auditor.ssh.client.sftp.fragments;

import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItemActionHelper;
import com.server.auditor.ssh.client.iaas.aws.fragments.AwsBucketsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The SFTP section in its plainest form: it lists the file sessions handed to it.
 */
public class SftpFragment extends TitledFragment {

    private final List<Object> sftpSessions = new ArrayList<>();

    @Override
    public int getTitleResId() {
        return R.string.sftp;
    }

    public void setSftpSessions(List<?> sessions) {
        sftpSessions.clear();
        sftpSessions.addAll(sessions);
        refreshItems();
    }

    /**
     * This form lists no hosts, so it has no host actions to hand on.
     */
    public void setHostItemActionHelper(HostItemActionHelper hostItemActionHelper) {
    }

    @Override
    protected void onBindItems() {
        for (Object session : sftpSessions) {
            addItem(String.valueOf(session), null);
        }
        addItem(getString(R.string.amazon_s3), view -> showBucketPicker());
    }

    /**
     * Opens the S3 bucket picker in this section's place; the chosen bucket joins the sessions.
     */
    private void showBucketPicker() {
        getParentFragmentManager().beginTransaction()
                .replace(getId(), AwsBucketsFragment.factory.create(bucket -> {
                    sftpSessions.add(bucket.getS3Connection());
                    getParentFragmentManager().popBackStack();
                }))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Back is not consumed here: the section has no inner navigation.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Nothing is selected to delete in this form.
     */
    public void onDeleteKeyPressed() {
    }

    /**
     * An S3 bucket with the keys and region that reach it.
     */
    public static final class S3Connection {
        private final String accessKey;
        private final String secretKey;
        private final Bucket bucket;
        private final String region;

        public S3Connection(String accessKey, String secretKey, Bucket bucket, String region) {
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.bucket = bucket;
            this.region = region;
        }

        public Bucket getBucket() {
            return bucket;
        }

        @Override
        public String toString() {
            return "s3://" + bucket.getName() + " (" + region + ")";
        }
    }
}
