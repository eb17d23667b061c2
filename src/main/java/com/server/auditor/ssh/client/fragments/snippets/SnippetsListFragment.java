package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The snippets list in its plainest form.
 */
public class SnippetsListFragment extends TitledFragment {

    @Override
    public int getTitleResId() {
        return R.string.snippets;
    }
}
