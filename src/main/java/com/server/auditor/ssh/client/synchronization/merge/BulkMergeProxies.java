/*
 * Maps each server proxy object to a ProxyDBModel for AbstractBulkMerge. Type, hostname and port
 * come from the decrypted content, and the identity is a server-id reference turned into a local
 * id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import java.util.concurrent.Executor;

/**
 * Proxy commands, with their identity.
 */
public class BulkMergeProxies extends AbstractBulkMerge<ProxyFullData, ProxyDBModel> {

    private final IdentityDBAdapter identityDbAdapter;

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeProxies(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            ProxyDBAdapter dbAdapter,
            IdentityDBAdapter identityDbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.identityDbAdapter = identityDbAdapter;
    }

    @Override
    protected ProxyDBModel fill(ProxyDBModel row, JsonObject content, JsonObject object) {
        // integer returns null for a missing or null port, and the model takes a plain int, so
        // null becomes 0. For example, {"port": 1080} gives 1080, and content without port gives
        // 0.
        Integer port = integer(content, "port");
        // The identity is looked up now, so a proxy whose identity is not stored yet is saved with
        // a null identity link.
        return new ProxyDBModel(string(content, "type"), string(content, "hostname"), port != null ? port : 0,
                reference(object, "identity", identityDbAdapter));
    }
}
