package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDBModel;

import java.util.List;

/**
 * The connection history: the device's own entries plus the cache of entries fetched from the
 * server. Clearing the history on the server is SyncServiceHelper.deleteAllHistory().
 */
public class HistoryApiAdapter {

    private final LastConnectionCacheDBAdapter cacheDbAdapter;
    private final LastConnectionDBAdapter lastConnectionDbAdapter;

    public HistoryApiAdapter(LastConnectionCacheDBAdapter cacheDbAdapter, LastConnectionDBAdapter lastConnectionDbAdapter) {
        this.cacheDbAdapter = cacheDbAdapter;
        this.lastConnectionDbAdapter = lastConnectionDbAdapter;
    }

    /**
     * The device's history entries that are not marked deleted.
     */
    public List<LastConnectionDBModel> getItemListWhichNotDeleted() {
        return lastConnectionDbAdapter.getItemListWhichNotDeleted();
    }

    /**
     * Removes every history row, the device's own and the cached server ones.
     */
    public void deleteAllItems() {
        lastConnectionDbAdapter.remove(null);
        cacheDbAdapter.remove(null);
    }
}
