package com.server.auditor.ssh.client.fragments.knownhosts;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * A known host's details in their plainest form.
 */
public class KnownHostDetailsFragment extends TitledFragment {

    private com.server.auditor.ssh.client.models.KnownHost knownHost;

    public static KnownHostDetailsFragment newInstance(com.server.auditor.ssh.client.models.KnownHost knownHost) {
        KnownHostDetailsFragment fragment = new KnownHostDetailsFragment();
        fragment.knownHost = knownHost;
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.known_host_title;
    }
}
