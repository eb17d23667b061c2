/*
 * Inflates the failed-fetch screen and wires its Retry button to the activity-scoped
 * FetchingAccountViewModel. onViewCreated looks up the view model and then calls register, which
 * hands this fragment over as its OopsView. initView reads requireView, so it must run only after
 * the view exists. getLayoutId and register are the hooks a subclass overrides to reuse this flow
 * with another layout and registration.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;

/**
 * Shown when the cloud refused the account's profile; Retry fetches it again.
 */
public class FetchingAccountFailedFragment extends Fragment implements FetchingAccountContract.OopsView {
    protected FetchingAccountViewModel presenter;

    protected int getLayoutId() {
        return R.layout.fetching_account_failed_layout;
    }

    protected void register() {
        presenter.onOopsViewCreated(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so every fetching screen of that activity shares one view model.
        presenter = new ViewModelProvider(requireActivity()).get(FetchingAccountViewModel.class);
        register();
    }

    @Override
    public void initView() {
        // requireView throws if this runs before the view is created or after it is destroyed.
        requireView().findViewById(R.id.retry_button).setOnClickListener(button -> presenter.retry());
    }
}
