package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * How a bulk payload points at another object: by its server id when it has one, else as
 * "<set>/<local id>", which the server resolves to the object this device sent with that local id.
 */
public final class BulkReferences {

    private BulkReferences() {
    }

    /**
     * Null when there is no reference or the referenced row is gone.
     */
    public static Object of(String set, Long localId, DbAdapterAbstract<? extends SyncableModel> dbAdapter) {
        if (localId == null) {
            return null;
        }
        SyncableModel model = dbAdapter.getItemByLocalId(localId);
        if (model == null) {
            return null;
        }
        if (model.getIdOnServer() != null) {
            return model.getIdOnServer();
        }
        return set + "/" + localId;
    }
}
