package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.R;

/**
 * Shown when the cloud could not be reached for the account's profile; Retry fetches it again.
 */
public final class FetchingAccountOfflineFragment extends FetchingAccountFailedFragment implements FetchingAccountContract.OfflineView {

    @Override
    protected int getLayoutId() {
        return R.layout.fetching_account_offline_error_fragment_layout;
    }

    @Override
    protected void register() {
        presenter.onOfflineViewCreated(this);
    }
}
