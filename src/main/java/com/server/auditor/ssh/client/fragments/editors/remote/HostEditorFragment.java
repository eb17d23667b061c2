package com.server.auditor.ssh.client.fragments.editors.remote;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.ConnectionTitledFragment;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * The host editor in its plainest form: it opens for one connection.
 */
public class HostEditorFragment extends ConnectionTitledFragment {

    public static Fragment newInstance(Connection connection) {
        return withConnection(new HostEditorFragment(), connection);
    }

    @Override
    public int getTitleResId() {
        return R.string.host_editor_title;
    }
}
