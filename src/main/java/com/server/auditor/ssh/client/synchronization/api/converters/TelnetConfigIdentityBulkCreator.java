/*
 * Builds the TelnetConfigIdentityBulk for a stored link between a Telnet config and an identity,
 * for both the local and the remote creator role, which share one private create. That method
 * checks the supplier first, then names the config under telnetconfig_set and the identity under
 * identity_set through BulkReferences. The bulk carries only ids, update time and those two
 * references, with no content map and no encryptContent call.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.identity.TelnetConfigIdentityBulk;

import java.util.function.BooleanSupplier;

/**
 * A config-identity link goes up only while identities are synced, and only once both ends can
 * be named; until then the creator gives null and the link waits for a later sync.
 */
public class TelnetConfigIdentityBulkCreator implements BulkApiAdapter.LocalCreator<TelnetConfigIdentityBulk, TelnetConfigIdentityDBModel>,
        BulkApiAdapter.RemoteCreator<TelnetConfigIdentityBulk, TelnetConfigIdentityDBModel> {

    private final TelnetConfigDBAdapter configDbAdapter;
    private final IdentityDBAdapter identityDbAdapter;
    /**
     * Read anew on every create call, so whether links go up can change between syncs without
     * building a new creator.
     */
    private final BooleanSupplier identitySynced;

    public TelnetConfigIdentityBulkCreator(TelnetConfigDBAdapter configDbAdapter, IdentityDBAdapter identityDbAdapter,
            BooleanSupplier identitySynced) {
        this.configDbAdapter = configDbAdapter;
        this.identityDbAdapter = identityDbAdapter;
        this.identitySynced = identitySynced;
    }

    @Override
    public TelnetConfigIdentityBulk createLocal(TelnetConfigIdentityDBModel model) {
        return create(model);
    }

    @Override
    public TelnetConfigIdentityBulk createRemote(TelnetConfigIdentityDBModel model) {
        return create(model);
    }

    private TelnetConfigIdentityBulk create(TelnetConfigIdentityDBModel model) {
        // Checked before any lookup, so while identities are not synced neither the config adapter
        // nor the identity adapter is queried.
        if (!identitySynced.getAsBoolean()) {
            return null;
        }
        Object config = BulkReferences.of("telnetconfig_set", model.getTelnetConfigId(), configDbAdapter);
        Object identity = BulkReferences.of("identity_set", model.getIdentityId(), identityDbAdapter);
        // For example, with the supplier giving true but an identity reference of null, the result
        // is still null, as in SshConfigIdentityBulkCreator.
        if (config == null || identity == null) {
            return null;
        }
        return new TelnetConfigIdentityBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(), config, identity);
    }
}
