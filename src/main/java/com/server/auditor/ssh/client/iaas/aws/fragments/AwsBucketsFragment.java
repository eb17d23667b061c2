/*
 * Hosts the S3 bucket picker: it inflates a layout with a container and, once its view exists,
 * puts an AwsImportFragment built from the stored bucket listener into that container through the
 * child fragment manager. The listener has to be set through Factory.create or
 * setBucketChosenListener before the view is created, because showBucketsFragment reads it at that
 * point. In onCreate it also gets the activity-scoped AwsCredentialsViewModel, the same instance
 * the EC2 import screen uses.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.buckets.BucketSelectionCallbacks;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.SupervisorKt;

public final class AwsBucketsFragment extends Fragment {

    private final CompletableJob coroutineJob = SupervisorKt.SupervisorJob(null);

    private AwsCredentialsViewModel viewModel;

    /**
     * This is passed on to the child import fragment, and it is null unless set through
     * Factory.create or setBucketChosenListener.
     */
    private BucketSelectionCallbacks.BucketSelectionListener bucketChosenListener;

    public static final Factory factory = new Factory();

    /**
     * A failing transaction, such as a commit after the state was saved, is logged with Timber and
     * leaves the container empty instead of crashing the screen.
     */
    private void showBucketsFragment() {
        try {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            AwsImportFragment.Factory.newInstance(bucketChosenListener))
                    .commit();
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * It is static so Factory can assign the private field, and each call replaces any earlier
     * listener.
     */
    public static final void setBucketChosenListener(AwsBucketsFragment receiver, BucketSelectionCallbacks.BucketSelectionListener bucketSelectionListener) {
        receiver.bucketChosenListener = bucketSelectionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Shared with Ec2ImportFragment through the activity scope. It stays null if no
            // activity is attached.
            viewModel = new ViewModelProvider(activity).get(AwsCredentialsViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.s3_buckets_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        coroutineJob.cancel(null);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs here rather than in onCreate so that R.id.container from the inflated layout
        // exists when the child transaction is applied.
        showBucketsFragment();
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The listener is held only in a field, not in the arguments bundle.
         */
        public final AwsBucketsFragment create(BucketSelectionCallbacks.BucketSelectionListener bucketChosenListener) {
            AwsBucketsFragment awsBucketsFragment = new AwsBucketsFragment();
            AwsBucketsFragment.setBucketChosenListener(awsBucketsFragment, bucketChosenListener);

            return awsBucketsFragment;
        }
    }
}
