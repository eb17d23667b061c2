/*
 * Turns the History section's ConnectionCallback into app actions. Opening an entry and saving it
 * as a host go to the ConnectionActionListener, and reconnecting starts a terminal session from
 * the activity. Deletions go to the history table and then raise one onHistoryChanged for the
 * whole batch, so the list reloads once.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.app.Activity;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.interfaces.ConnectionActionListener;
import com.server.auditor.ssh.client.models.UsedHost;

/**
 * Carries out what the History section asks: open an entry, connect to it again, save it as a
 * host, delete entries.
 */
public class HistoryActionHelper implements ConnectionCallback {

    /**
     * Implemented by the screen that must reload its list after entries are deleted.
     */
    public interface Listener {
        void onHistoryChanged();
    }

    private final Activity activity;
    private final ConnectionActionListener connectionListener;
    private final Listener listener;

    public HistoryActionHelper(Activity activity, ConnectionActionListener connectionListener, Listener listener) {
        this.activity = activity;
        this.connectionListener = connectionListener;
        this.listener = listener;
    }

    public void onHistoryItemClick(UsedHost usedHost) {
        connectionListener.onHistoryItemClick(usedHost);
    }

    public void onHistoryChanged() {
        listener.onHistoryChanged();
    }

    /**
     * Archived entries are marked deleted, so the deletion syncs; the others are removed at once.
     */
    @Override
    public void deleteHistory(long[] ids, boolean toArchive) {
        LastConnectionDBAdapter history = AppDependencies.getInstance().getLastConnectionDbAdapter();
        // An empty ids array writes nothing but still notifies the listener.
        for (long id : ids) {
            if (toArchive) {
                history.markItemAsDeleted(id);
            } else {
                history.removeItemByLocalId(id);
            }
        }
        onHistoryChanged();
    }

    @Override
    public void openConnection(UsedHost usedHost, long id) {
        onHistoryItemClick(usedHost);
    }

    @Override
    public void connect(UsedHost usedHost) {
        TerminalConnectionManager.startTerminalSession(activity, usedHost);
    }

    @Override
    public void addToHosts(UsedHost usedHost) {
        // Saving an entry as a host opens the connection editor with the entry's values; nothing
        // is stored here.
        connectionListener.onEditConnection(usedHost);
    }
}
