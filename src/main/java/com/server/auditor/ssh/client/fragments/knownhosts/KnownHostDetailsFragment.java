/*
 * Shows one known host, passed in through newInstance, as three rows of the base fragment: host
 * name, public key and a Delete action. Delete removes the stored record by its local id, leaves
 * the screen, then calls the callback if one was set.
 */
package com.server.auditor.ssh.client.fragments.knownhosts;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * A known host's details: its host name and key; Delete removes it, goes back and tells the list.
 */
public class KnownHostDetailsFragment extends TitledFragment {

    private com.server.auditor.ssh.client.models.KnownHost knownHost;
    private KnownHostsActionHandler.Callback callback;

    public static KnownHostDetailsFragment newInstance(com.server.auditor.ssh.client.models.KnownHost knownHost) {
        KnownHostDetailsFragment fragment = new KnownHostDetailsFragment();
        fragment.knownHost = knownHost;
        return fragment;
    }

    public void setCallback(KnownHostsActionHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onBindItems() {
        // The name and key rows have no click action.
        addItem(knownHost.getHostname(), null);
        addItem(knownHost.getPublicKey(), null);
        addItem(getString(R.string.delete), v -> delete());
    }

    private void delete() {
        AppDependencies dependencies = AppDependencies.getInstance();
        // The record is looked up again by its local id and deleted through the API adapter.
        dependencies.getKnownHostsApiAdapter().deleteItem(dependencies.getKnownHostsDbAdapter().getItemByLocalId(knownHost.getId()));
        getParentFragmentManager().popBackStackImmediate();
        // The callback runs only after the screen has been popped.
        if (callback != null) {
            callback.onKnownHostsChanged();
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.known_host_title;
    }
}
