/*
 * Turns a stored team-shared link between a Telnet config and an identity into a
 * SharedTelnetConfigIdentityBulk for both bulk roles. createLocal and createRemote each call the
 * one private create, so they agree for the same model. The config is named under telnetconfig_set
 * and the identity under identity_set. The bulk carries only ids, update time and those two
 * references, with no content map and no encryptContent call. Unlike
 * TelnetConfigIdentityBulkCreator, it checks no identity-sync switch.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SharedTelnetConfigIdentityBulk;

/**
 * A team-shared config-identity link; it goes up once both ends can be named.
 */
public class SharedTelnetConfigIdentityBulkCreator implements BulkApiAdapter.LocalCreator<SharedTelnetConfigIdentityBulk, SharedTelnetConfigIdentityDBModel>,
        BulkApiAdapter.RemoteCreator<SharedTelnetConfigIdentityBulk, SharedTelnetConfigIdentityDBModel> {

    private final TelnetConfigDBAdapter configDbAdapter;
    private final IdentityDBAdapter identityDbAdapter;

    public SharedTelnetConfigIdentityBulkCreator(TelnetConfigDBAdapter configDbAdapter, IdentityDBAdapter identityDbAdapter) {
        this.configDbAdapter = configDbAdapter;
        this.identityDbAdapter = identityDbAdapter;
    }

    @Override
    public SharedTelnetConfigIdentityBulk createLocal(SharedTelnetConfigIdentityDBModel model) {
        return create(model);
    }

    @Override
    public SharedTelnetConfigIdentityBulk createRemote(SharedTelnetConfigIdentityDBModel model) {
        return create(model);
    }

    private SharedTelnetConfigIdentityBulk create(SharedTelnetConfigIdentityDBModel model) {
        Object config = BulkReferences.of("telnetconfig_set", model.getTelnetConfigId(), configDbAdapter);
        Object identity = BulkReferences.of("identity_set", model.getIdentityId(), identityDbAdapter);
        // Both lookups run before this check. For example, a resolved identity paired with a
        // config that comes back null still gives null.
        if (config == null || identity == null) {
            return null;
        }
        return new SharedTelnetConfigIdentityBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(), config, identity);
    }
}
