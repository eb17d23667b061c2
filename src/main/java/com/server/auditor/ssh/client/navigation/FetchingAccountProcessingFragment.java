package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The account is being fetched, in its plainest form.
 */
public class FetchingAccountProcessingFragment extends TitledFragment {

    @Override
    public int getTitleResId() {
        return R.string.fetching_account_processing;
    }
}
