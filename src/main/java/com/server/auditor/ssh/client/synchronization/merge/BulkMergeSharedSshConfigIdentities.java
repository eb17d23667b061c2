/*
 * Merges team-shared links between an SSH config and an identity. Each server object becomes a
 * SharedSshConfigIdentityDBModel holding two local ids, and the links the server lists as deleted
 * are removed too, because deletedIds is overridden.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SharedSshConfigIdentityFullData;
import java.util.List;

/**
 * Team-shared SSH config-identity links.
 */
public class BulkMergeSharedSshConfigIdentities extends AbstractBulkMerge<SharedSshConfigIdentityFullData, SharedSshConfigIdentityDBModel> {

    private final SshConfigDBAdapter configDbAdapter;
    private final IdentityDBAdapter identityDbAdapter;

    public BulkMergeSharedSshConfigIdentities(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            SharedSshConfigIdentityDBAdapter dbAdapter,
            SshConfigDBAdapter configDbAdapter,
            IdentityDBAdapter identityDbAdapter) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.configDbAdapter = configDbAdapter;
        this.identityDbAdapter = identityDbAdapter;
    }

    @Override
    protected SharedSshConfigIdentityDBModel fill(SharedSshConfigIdentityDBModel row, JsonObject content, JsonObject object) {
        // Both ends are looked up by server id at merge time, so a config or identity that is not
        // stored yet leaves that end null. Neither end reads the decrypted content.
        return new SharedSshConfigIdentityDBModel(reference(object, "ssh_config", configDbAdapter), reference(object, "identity", identityDbAdapter));
    }

    @Override
    protected List<Long> deletedIds(DeleteSet deleteSet) {
        // The base calls removeItemByRemoteId for each id here. Without this override, the default
        // empty list would ignore the delete set for this collection. Since isWholeCollection
        // stays true, a default merge also drops synced links missing from items.
        return deleteSet.sharedSshConfigIdentities;
    }
}
