package com.server.auditor.ssh.client.fragments.editors.local;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.ConnectionTitledFragment;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * A running local session's details in its plainest form: it opens for one connection.
 */
public class LocalActiveConnectionFragment extends ConnectionTitledFragment {

    public static Fragment newInstance(Connection connection) {
        return withConnection(new LocalActiveConnectionFragment(), connection);
    }

    @Override
    public int getTitleResId() {
        return R.string.active_connection_title;
    }
}
