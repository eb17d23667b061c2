package com.server.auditor.ssh.client.fragments.editors.local;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The local connection editor in its plainest form: it opens for one connection.
 */
public class LocalConnectionEditorFragment extends TitledFragment {

    public static androidx.fragment.app.Fragment newInstance(com.server.auditor.ssh.client.models.connections.Connection connection) {
        LocalConnectionEditorFragment fragment = new LocalConnectionEditorFragment();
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
        return R.string.host_editor_title;
    }
}
