package com.server.auditor.ssh.client.fragments.editors.local;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * A running local session's details in its plainest form: it opens for one connection.
 */
public class LocalActiveConnectionFragment extends TitledFragment {

    public static androidx.fragment.app.Fragment newInstance(com.server.auditor.ssh.client.models.connections.Connection connection) {
        LocalActiveConnectionFragment fragment = new LocalActiveConnectionFragment();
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
