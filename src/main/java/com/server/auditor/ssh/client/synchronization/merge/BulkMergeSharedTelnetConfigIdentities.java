/*
 * Merges team-shared links between a Telnet config and an identity. Each server object becomes a
 * SharedTelnetConfigIdentityDBModel holding two local ids, and the links the server lists as
 * deleted are removed too, because deletedIds is overridden.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SharedTelnetConfigIdentityFullData;
import java.util.List;

/**
 * Team-shared Telnet config-identity links.
 */
public class BulkMergeSharedTelnetConfigIdentities extends AbstractBulkMerge<SharedTelnetConfigIdentityFullData, SharedTelnetConfigIdentityDBModel> {

    private final TelnetConfigDBAdapter configDbAdapter;
    private final IdentityDBAdapter identityDbAdapter;

    public BulkMergeSharedTelnetConfigIdentities(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            SharedTelnetConfigIdentityDBAdapter dbAdapter,
            TelnetConfigDBAdapter configDbAdapter,
            IdentityDBAdapter identityDbAdapter) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.configDbAdapter = configDbAdapter;
        this.identityDbAdapter = identityDbAdapter;
    }

    @Override
    protected SharedTelnetConfigIdentityDBModel fill(SharedTelnetConfigIdentityDBModel row, JsonObject content, JsonObject object) {
        // Both ends are resolved by server id at merge time, so Telnet configs and identities must
        // be merged first. Otherwise that end is stored as null.
        return new SharedTelnetConfigIdentityDBModel(reference(object, "telnet_config", configDbAdapter), reference(object, "identity", identityDbAdapter));
    }

    @Override
    protected List<Long> deletedIds(DeleteSet deleteSet) {
        // The base removes each id listed here with removeItemByRemoteId; the default returns an
        // empty list and would skip the delete set. Because isWholeCollection keeps its default of
        // true, a default merge also drops synced links that are absent from items.
        return deleteSet.sharedTelnetConfigIdentities;
    }
}
