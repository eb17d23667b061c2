package com.server.auditor.ssh.client.fragments.editors.remote;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * A running session's details in its plainest form: it opens for one connection.
 */
public class ActiveConnectionFragment extends TitledFragment {

    public static androidx.fragment.app.Fragment newInstance(com.server.auditor.ssh.client.models.connections.Connection connection) {
        ActiveConnectionFragment fragment = new ActiveConnectionFragment();
        fragment.connection = connection;
        return fragment;
    }

    private com.server.auditor.ssh.client.models.connections.Connection connection;

    @Override
    protected void onBindItems() {
        if (connection != null && connection.getHost() != null) {
            addItem(connection.getHost(), null);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.active_connection_title;
    }
}
