package com.server.auditor.ssh.client.synchronization.merge;

import com.crystalnix.terminal.utils.logging.ExceptionLogger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.app.AppRegistry;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Merges the server's objects of one collection into the table behind dbAdapter. A server object
 * is matched to a row by its server id, else by the local id this device uploaded it with; the row
 * takes the object's decrypted content and references (server ids turned into local ids) and is
 * marked synced. A synced row whose server id the answer no longer holds was deleted on the server
 * and is removed, as is a row deleted here once the server no longer has it; rows changed here and
 * not in the answer stay for the next upload.
 */
abstract class AbstractBulkMerge<T, M extends SyncableModel> implements BulkDataMergeService<T> {

    private final CipherWrapper remoteCipher;
    private final CipherWrapper teamCipher;
    protected final DbAdapterAbstract<M> dbAdapter;

    AbstractBulkMerge(CipherWrapper remoteCipher, CipherWrapper teamCipher, DbAdapterAbstract<M> dbAdapter) {
        this.remoteCipher = remoteCipher;
        this.teamCipher = teamCipher;
        this.dbAdapter = dbAdapter;
    }

    /**
     * The row with the object's fields: the given row updated, or a new one when row is null.
     * content is the decrypted content (empty for objects without one).
     */
    protected abstract M fill(M row, JsonObject content, JsonObject object);

    /**
     * Server ids the answer names as deleted in this collection.
     */
    protected List<Long> deletedIds(DeleteSet deleteSet) {
        return Collections.emptyList();
    }

    /**
     * Whether the items are the server's whole collection, so that a synced row missing from them
     * was deleted on the server.
     */
    protected boolean isWholeCollection() {
        return true;
    }

    @Override
    public void merge(List<T> items, DeleteSet deleteSet, SyncIntentService.MergeType mergeType) {
        Set<Long> remoteIds = new HashSet<>();
        for (T item : items) {
            JsonObject object = AppRegistry.INSTANCE.getSerializer().toJsonTree(item).getAsJsonObject();
            long remoteId = object.get("id").getAsLong();
            remoteIds.add(remoteId);
            try {
                mergeObject(remoteId, object);
            } catch (RuntimeException e) {
                // Content this device cannot decrypt or read is left for a later sync.
                ExceptionLogger.INSTANCE.log(e);
            }
        }
        if (deleteSet != null) {
            for (Long remoteId : deletedIds(deleteSet)) {
                dbAdapter.removeItemByRemoteId(remoteId);
            }
        }
        if (mergeType == SyncIntentService.MergeType.DefaultMerge && isWholeCollection()) {
            for (M row : dbAdapter.getItemList(SyncableModel.COLUMN_ID_ON_SERVER + " IS NOT NULL")) {
                if (row.getStatus() != SyncableModel.STATUS_UPDATED && !remoteIds.contains(row.getIdOnServer())) {
                    dbAdapter.removeItemByLocalId(row.getIdInDatabase());
                }
            }
        }
    }

    private void mergeObject(long remoteId, JsonObject object) {
        M row = dbAdapter.getItemByRemoteId(remoteId);
        if (row == null && object.has("local_id") && !object.get("local_id").isJsonNull()) {
            M uploaded = dbAdapter.getItemByLocalId(object.get("local_id").getAsLong());
            if (uploaded != null && uploaded.getIdOnServer() == null) {
                row = uploaded;
            }
        }
        if (row != null && row.getStatus() == SyncableModel.STATUS_DELETED) {
            // Deleted here; the deletion goes up with the next upload.
            return;
        }
        boolean shared = object.has("shared") && !object.get("shared").isJsonNull() && object.get("shared").getAsBoolean();
        JsonObject content = new JsonObject();
        if (object.has("content") && !object.get("content").isJsonNull()) {
            String text = (shared ? teamCipher : remoteCipher).decrypt(object.get("content").getAsString());
            content = JsonParser.parseString(text).getAsJsonObject();
        }
        M merged = fill(row, content, object);
        merged.setIdOnServer(remoteId);
        merged.setUpdatedAtTime(string(object, "updated_at"));
        merged.setShared(shared);
        merged.setStatus(SyncableModel.STATUS_SYNCED);
        if (row == null) {
            dbAdapter.add(merged);
        } else {
            dbAdapter.editByLocalId((int) row.getIdInDatabase(), merged);
        }
    }

    /**
     * The local id of the row a reference field ({"id": server id}) points at; null when the
     * field is empty or the row is not here.
     */
    protected static Long reference(JsonObject object, String field, DbAdapterAbstract<? extends SyncableModel> target) {
        JsonElement value = object.get(field);
        if (value == null || !value.isJsonObject() || !value.getAsJsonObject().has("id")) {
            return null;
        }
        SyncableModel row = target.getItemByRemoteId(value.getAsJsonObject().get("id").getAsLong());
        return row != null ? row.getIdInDatabase() : null;
    }

    protected static String string(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    protected static Integer integer(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsInt();
    }

    protected static boolean bool(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }
}
