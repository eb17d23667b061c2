package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The account could not be fetched (offline), in its plainest form: try again fetches it again.
 */
public class FetchingAccountOfflineFragment extends TitledFragment implements FetchingAccountContract.OfflineView {

    private FetchingAccountViewModel presenter;

    @Override
    public int getTitleResId() {
        return R.string.fetching_account_offline;
    }

    @Override
    protected void onBindItems() {
        presenter = new ViewModelProvider(requireActivity()).get(FetchingAccountViewModel.class);
        presenter.onOfflineViewCreated(this);
    }

    @Override
    public void initView() {
        addItem(getString(R.string.retry), v -> presenter.retry());
    }
}
