package com.server.auditor.ssh.client.fragments.quickconnect;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * Quick Connect in its plainest form.
 */
public class QuickConnectFragment extends TitledFragment {

    public interface Listener {
        void onConnected(com.server.auditor.ssh.client.models.connections.Connection connection);

        void onConnectionResult(int code, com.server.auditor.ssh.client.models.connections.Connection connection);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getTitleResId() {
        return R.string.quick_connect_title;
    }
}
