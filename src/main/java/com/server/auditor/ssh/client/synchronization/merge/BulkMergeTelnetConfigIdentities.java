/*
 * Merges the synced links between Telnet configs and identities into their local table as one kind
 * run through AbstractBulkMerge, which calls fill for each object. fill turns the object's
 * "telnet_config" and "identity" fields into references through the two adapters kept here.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.identity.TelnetConfigIdentityFullData;

/**
 * Telnet config-identity links.
 */
public class BulkMergeTelnetConfigIdentities extends AbstractBulkMerge<TelnetConfigIdentityFullData, TelnetConfigIdentityDBModel> {

    /**
     * Read only by fill, to resolve the two ends of each link.
     */
    private final TelnetConfigDBAdapter configDbAdapter;
    private final IdentityDBAdapter identityDbAdapter;

    public BulkMergeTelnetConfigIdentities(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            TelnetConfigIdentityDBAdapter dbAdapter,
            TelnetConfigDBAdapter configDbAdapter,
            IdentityDBAdapter identityDbAdapter) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.configDbAdapter = configDbAdapter;
        this.identityDbAdapter = identityDbAdapter;
    }

    @Override
    protected TelnetConfigIdentityDBModel fill(TelnetConfigIdentityDBModel row, JsonObject content, JsonObject object) {
        // A new model is built every time; any existing row is ignored, and both ends come from
        // object, not content.
        return new TelnetConfigIdentityDBModel(reference(object, "telnet_config", configDbAdapter), reference(object, "identity", identityDbAdapter));
    }
}
