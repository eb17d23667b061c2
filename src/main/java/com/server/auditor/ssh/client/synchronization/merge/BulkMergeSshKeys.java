package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import java.util.concurrent.Executor;

/**
 * Keys; without identity sync the answer's keys are only those in use, so none is removed for being absent.
 */
public class BulkMergeSshKeys extends AbstractBulkMerge<SshKeyFullData, SshKeyDBModel> {

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeSshKeys(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            SshKeyDBAdapter dbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
    }

    @Override
    protected SshKeyDBModel fill(SshKeyDBModel row, JsonObject content, JsonObject object) {
        return new SshKeyDBModel(string(content, "label"), string(content, "private_key"), string(content, "public_key"),
                string(content, "passphrase"), string(content, "key_type"));
    }

    @Override
    protected boolean isWholeCollection() {
        return SyncServiceHelper.isIdentitySynced();
    }
}
