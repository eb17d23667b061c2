package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.R;

/**
 * The account could not be fetched (the service failed), in its plainest form: try again fetches
 * it again.
 */
public class FetchingAccountFailedFragment extends FetchingAccountOfflineFragment implements FetchingAccountContract.OopsView {

    @Override
    public int getTitleResId() {
        return R.string.fetching_account_failed;
    }
}
