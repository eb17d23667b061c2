package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * The app's write path for one table: every edit lands in the database marked to sync, and the
 * next bulk sync uploads it (see BulkApiAdapter). Nothing here talks to the network.
 */
public abstract class BaseApiAdapter<T extends SyncableModel> {

    protected final DbAdapterAbstract<T> dbAdapter;

    protected BaseApiAdapter(DbAdapterAbstract<T> dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    /**
     * Stores a new row marked changed (status 1) and returns its local id; it has no server id
     * until a sync gives it one.
     */
    public long postItem(T item) {
        item.setStatus(SyncableModel.STATUS_UPDATED);
        return dbAdapter.add(item);
    }

    /**
     * Writes the edited row back under its local id, marked changed (status 1). Returns the rows
     * written.
     */
    public int putItem(T item) {
        item.setStatus(SyncableModel.STATUS_UPDATED);
        return dbAdapter.editByLocalId((int) item.getIdInDatabase(), item);
    }

    /**
     * A row the server knows is kept with status 2 until the deletion is uploaded; a row that never
     * reached the server is removed at once, as there is nothing to tell the server. Returns the
     * rows changed; a null item changes nothing.
     */
    public int deleteItem(T item) {
        if (item == null) {
            return 0;
        }
        if (item.getIdOnServer() == null) {
            return dbAdapter.removeItemByLocalId(item.getIdInDatabase());
        }
        item.setStatus(SyncableModel.STATUS_DELETED);
        return dbAdapter.markItemAsDeleted(item.getIdInDatabase());
    }
}
