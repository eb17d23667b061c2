package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import java.util.concurrent.Executor;

/**
 * SSH configs, with their proxy command.
 */
public class BulkMergeSshConfigs extends AbstractBulkMerge<SshConfigFullData, SshRemoteConfigDBModel> {

    private final ProxyDBAdapter proxyDbAdapter;

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeSshConfigs(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            ProxyDBAdapter proxyDbAdapter,
            SnippetDBAdapter snippetDbAdapter,
            SshConfigDBAdapter dbAdapter,
            IdentityDBAdapter identityDbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.proxyDbAdapter = proxyDbAdapter;
    }

    @Override
    protected SshRemoteConfigDBModel fill(SshRemoteConfigDBModel row, JsonObject content, JsonObject object) {
        // The identity comes through the config-identity links; a row keeps the one it has.
        return new SshRemoteConfigDBModel(integer(content, "port"), row != null ? row.getIdentityId() : null,
                reference(object, "proxycommand", proxyDbAdapter));
    }
}
