/*
 * Merges the synced links between SSH configs and identities into their local table as one kind
 * run through AbstractBulkMerge, which calls fill for each object. fill turns the object's
 * "ssh_config" and "identity" fields into references through the two adapters kept here.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityFullData;

/**
 * SSH config-identity links.
 */
public class BulkMergeSshConfigIdentities extends AbstractBulkMerge<SshConfigIdentityFullData, SshConfigIdentityDBModel> {

    /**
     * Read only by fill, to resolve the two ends of each link.
     */
    private final SshConfigDBAdapter configDbAdapter;
    private final IdentityDBAdapter identityDbAdapter;

    public BulkMergeSshConfigIdentities(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            SshConfigIdentityDBAdapter dbAdapter,
            SshConfigDBAdapter configDbAdapter,
            IdentityDBAdapter identityDbAdapter) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.configDbAdapter = configDbAdapter;
        this.identityDbAdapter = identityDbAdapter;
    }

    @Override
    protected SshConfigIdentityDBModel fill(SshConfigIdentityDBModel row, JsonObject content, JsonObject object) {
        // A new model is built every time; any existing row is ignored, and both ends come from
        // object, not content.
        return new SshConfigIdentityDBModel(reference(object, "ssh_config", configDbAdapter), reference(object, "identity", identityDbAdapter));
    }
}
