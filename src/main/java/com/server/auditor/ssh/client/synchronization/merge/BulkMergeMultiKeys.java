/*
 * Maps each server multi-key object to a MultiKeyDBModel for AbstractBulkMerge; there are no
 * references, so fill reads only the decrypted content.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyFullData;
import java.util.concurrent.Executor;

/**
 * Multi-keys.
 */
public class BulkMergeMultiKeys extends AbstractBulkMerge<MultiKeyFullData, MultiKeyDBModel> {

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeMultiKeys(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            MultiKeyDBAdapter dbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
    }

    @Override
    protected MultiKeyDBModel fill(MultiKeyDBModel row, JsonObject content, JsonObject object) {
        // An object without content gives a null label and a null public key, yet the base still
        // stores the row and marks it synced.
        return new MultiKeyDBModel(string(content, "label"), string(content, "public_key"));
    }
}
