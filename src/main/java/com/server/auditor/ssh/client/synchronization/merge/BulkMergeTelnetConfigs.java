package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;
import java.util.concurrent.Executor;

/**
 * Telnet configs.
 */
public class BulkMergeTelnetConfigs extends AbstractBulkMerge<TelnetConfigFullData, TelnetRemoteConfigDBModel> {

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeTelnetConfigs(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            TelnetConfigDBAdapter dbAdapter,
            IdentityDBAdapter identityDbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
    }

    @Override
    protected TelnetRemoteConfigDBModel fill(TelnetRemoteConfigDBModel row, JsonObject content, JsonObject object) {
        // The identity comes through the config-identity links; a row keeps the one it has.
        return new TelnetRemoteConfigDBModel(integer(content, "port"), row != null ? row.getIdentityId() : null);
    }
}
