package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The port-knocking editor in its plainest form.
 */
public class CreatePortKnockingFragment extends TitledFragment {

    private com.server.auditor.ssh.client.database.models.PortKnockingDBModel model;

    public static CreatePortKnockingFragment newInstance(com.server.auditor.ssh.client.database.models.PortKnockingDBModel model) {
        CreatePortKnockingFragment fragment = new CreatePortKnockingFragment();
        fragment.model = model;
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.port_knocking_title;
    }
}
