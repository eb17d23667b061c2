package com.server.auditor.ssh.client.fragments.editors.local;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.ConnectionTitledFragment;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * The local connection editor in its plainest form: it opens for one connection.
 */
public class LocalConnectionEditorFragment extends ConnectionTitledFragment {

    public static Fragment newInstance(Connection connection) {
        return withConnection(new LocalConnectionEditorFragment(), connection);
    }

    @Override
    public int getTitleResId() {
        return R.string.host_editor_title;
    }
}
