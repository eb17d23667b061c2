/*
 * Lists each stored known host as a row titled by its host name; a tap hands that host to the
 * action handler, and reloadKnownHosts rebuilds the rows through the base fragment's refreshItems.
 */
package com.server.auditor.ssh.client.fragments.knownhosts;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.models.KnownHost;

/**
 * The Known Hosts section in its plainest form: the stored host keys; a tap opens one.
 */
public class KnownHostsFragment extends TitledFragment {

    private KnownHostsActionHandler actionHandler;

    public void setActionHandler(KnownHostsActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void reloadKnownHosts() {
        refreshItems();
    }

    @Override
    protected void onBindItems() {
        // A fresh database adapter is made on every bind, from the context's content resolver.
        KnownHostsDBAdapter adapter = new KnownHostsDBAdapter(requireContext().getContentResolver());
        for (KnownHost knownHost : adapter.getItemsForBaseAdapter()) {
            addItem(knownHost.getHostname(), v -> {
                // Without a handler, a tap does nothing.
                if (actionHandler != null) {
                    actionHandler.onKnownHostClick(knownHost);
                }
            });
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.known_hosts;
    }
}
