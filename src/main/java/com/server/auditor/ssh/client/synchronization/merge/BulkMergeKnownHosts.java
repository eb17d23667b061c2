/*
 * Maps each server known-host object to a KnownHostsDBModel for AbstractBulkMerge; there are no
 * references, so fill reads only the decrypted content.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import java.util.concurrent.Executor;

/**
 * Known hosts.
 */
public class BulkMergeKnownHosts extends AbstractBulkMerge<KnownHostFullData, KnownHostsDBModel> {

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeKnownHosts(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            KnownHostsDBAdapter dbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
    }

    @Override
    protected KnownHostsDBModel fill(KnownHostsDBModel row, JsonObject content, JsonObject object) {
        // An object without content gives a null hostname and a null public key, and the base
        // still saves the row as synced.
        return new KnownHostsDBModel(string(content, "hostname"), string(content, "public_key"));
    }
}
