package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import java.util.concurrent.Executor;

/**
 * Identities, with their key; without identity sync the answer's identities are only those in use, so none is removed for being absent.
 */
public class BulkMergeIdentities extends AbstractBulkMerge<IdentityFullData, IdentityDBModel> {

    private final SshKeyDBAdapter sshKeyDbAdapter;

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeIdentities(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            SshKeyDBAdapter sshKeyDbAdapter,
            IdentityDBAdapter dbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.sshKeyDbAdapter = sshKeyDbAdapter;
    }

    @Override
    protected IdentityDBModel fill(IdentityDBModel row, JsonObject content, JsonObject object) {
        IdentityDBModel identity = new IdentityDBModel(string(content, "username"), string(content, "password"),
                string(content, "label"), bool(content, "is_visible"));
        identity.setSshKeyId(reference(object, "ssh_key", sshKeyDbAdapter));
        return identity;
    }

    @Override
    protected boolean isWholeCollection() {
        return SyncServiceHelper.isIdentitySynced();
    }
}
