package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload side of a bulk sync for one table. Rows marked changed (status 1) go up as payloads
 * of type B; rows marked deleted (status 2) go up as the server ids to delete. A changed row with
 * no server id yet is built by the local creator, one the server already has by the remote
 * creator. Synced rows (status 0) are not sent.
 */
public class BulkApiAdapter<B, M extends SyncableModel> {

    /**
     * Builds the payload of a row that has no server id yet; null when the row cannot be sent yet.
     */
    public interface LocalCreator<B, M> {
        B createLocal(M model);
    }

    /**
     * Builds the payload of a row the server already has; null when the row cannot be sent yet.
     */
    public interface RemoteCreator<B, M> {
        B createRemote(M model);
    }

    private static final String CHANGED = SyncableModel.COLUMN_STATUS + " = " + SyncableModel.STATUS_UPDATED;
    private static final String DELETED = SyncableModel.COLUMN_STATUS + " = " + SyncableModel.STATUS_DELETED;

    protected final DbAdapterAbstract<M> dbAdapter;
    private final LocalCreator<B, M> localCreator;
    private final RemoteCreator<B, M> remoteCreator;

    public BulkApiAdapter(DbAdapterAbstract<M> dbAdapter, LocalCreator<B, M> localCreator, RemoteCreator<B, M> remoteCreator) {
        this.dbAdapter = dbAdapter;
        this.localCreator = localCreator;
        this.remoteCreator = remoteCreator;
    }

    /**
     * The payloads of the changed rows, in local id order. Rows a creator cannot express yet (for
     * example a link to an identity while identities are not synced) stay changed for a later sync.
     */
    public List<B> getUpdatedItems() {
        List<B> items = new ArrayList<>();
        for (M model : dbAdapter.getItemList(CHANGED)) {
            if (!isReadyToUpload(model)) {
                continue;
            }
            B item = model.getIdOnServer() == null ? localCreator.createLocal(model) : remoteCreator.createRemote(model);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The server ids of the rows marked deleted. A deleted row never sent has no server id and is
     * not listed.
     */
    public List<Long> getDeletedItemIds() {
        List<Long> ids = new ArrayList<>();
        for (M model : dbAdapter.getItemList(DELETED)) {
            if (model.getIdOnServer() != null) {
                ids.add(model.getIdOnServer());
            }
        }
        return ids;
    }

    /**
     * Marks the synced rows changed, so the next sync sends them all again.
     */
    public void markSyncedItemsChanged() {
        dbAdapter.markSyncedItemsChanged();
    }

    protected boolean isReadyToUpload(M model) {
        return true;
    }
}
