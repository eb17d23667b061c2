/*
 * Subclasses decide what a host tap does. This base first resolves the tapped id to a Host through
 * the hosts DB adapter, and it forwards group taps and edit requests to the listeners given at
 * construction.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.app.Activity;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.interfaces.ConnectionActionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sync.DataSynchronizer;
import com.server.auditor.ssh.client.utils.progress.SyncProgressHelper;

/**
 * The hosts list's taps: a group opens inside the list, a host's Edit goes to the screen that owns
 * this helper; a new host opens its editor.
 */
public abstract class HostItemActionHelper {

    /**
     * Implemented by the list screen, which then shows the tapped group's contents; the id is
     * passed on unchanged, including null.
     */
    public interface OnGroupSelectedListener {
        void onGroupSelected(Long groupId);
    }

    private final Activity activity;
    private final OnGroupSelectedListener groupSelectedListener;
    private final SyncProgressHelper syncProgressHelper;
    private final ConnectionActionListener connectionListener;
    private final HostsDBAdapter hostsDbAdapter;
    private final DataSynchronizer dataSynchronizer;

    protected HostItemActionHelper(Activity activity, OnGroupSelectedListener groupSelectedListener,
                                   SyncProgressHelper syncProgressHelper, ConnectionActionListener connectionListener,
                                   HostsDBAdapter hostsDbAdapter, DataSynchronizer dataSynchronizer) {
        this.activity = activity;
        this.groupSelectedListener = groupSelectedListener;
        this.syncProgressHelper = syncProgressHelper;
        this.connectionListener = connectionListener;
        this.hostsDbAdapter = hostsDbAdapter;
        this.dataSynchronizer = dataSynchronizer;
    }

    public void onGroupClick(Long groupId) {
        groupSelectedListener.onGroupSelected(groupId);
    }

    /**
     * An id with no stored host, such as one deleted after the list was drawn, is ignored and the
     * subclass is not called.
     */
    public void onHostClick(long id) {
        Host host = hostsDbAdapter.getApplicationModel(id);
        if (host != null) {
            onHostClick(id, host);
        }
    }

    /**
     * Receives the host already loaded; when called from onHostClick(long), the host is never
     * null.
     */
    public abstract void onHostClick(long id, Host currentHost);

    /**
     * Goes to the same listener method the History section uses to save an entry as a host.
     */
    public void onHostEdit(Host host) {
        connectionListener.onEditConnection(host);
    }
}
