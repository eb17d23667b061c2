/*
 * Builds the SshConfigIdentityBulk for a stored link between an SSH config and an identity, for
 * both the local and the remote creator role, which share one private create. That method checks
 * the supplier first, then names the config under sshconfig_set and the identity under
 * identity_set through BulkReferences. The bulk carries only ids, update time and those two
 * references, with no content map.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityBulk;

import java.util.function.BooleanSupplier;

/**
 * A config-identity link goes up only while identities are synced, and only once both ends can
 * be named; until then the creator gives null and the link waits for a later sync.
 */
public class SshConfigIdentityBulkCreator implements BulkApiAdapter.LocalCreator<SshConfigIdentityBulk, SshConfigIdentityDBModel>,
        BulkApiAdapter.RemoteCreator<SshConfigIdentityBulk, SshConfigIdentityDBModel> {

    private final SshConfigDBAdapter configDbAdapter;
    private final IdentityDBAdapter identityDbAdapter;
    /**
     * Read anew on every create call, so whether links go up can change between syncs without a
     * new creator.
     */
    private final BooleanSupplier identitySynced;

    public SshConfigIdentityBulkCreator(SshConfigDBAdapter configDbAdapter, IdentityDBAdapter identityDbAdapter,
            BooleanSupplier identitySynced) {
        this.configDbAdapter = configDbAdapter;
        this.identityDbAdapter = identityDbAdapter;
        this.identitySynced = identitySynced;
    }

    @Override
    public SshConfigIdentityBulk createLocal(SshConfigIdentityDBModel model) {
        return create(model);
    }

    @Override
    public SshConfigIdentityBulk createRemote(SshConfigIdentityDBModel model) {
        return create(model);
    }

    private SshConfigIdentityBulk create(SshConfigIdentityDBModel model) {
        // Checked before any lookup, so while identities are not synced neither adapter is
        // queried.
        if (!identitySynced.getAsBoolean()) {
            return null;
        }
        Object config = BulkReferences.of("sshconfig_set", model.getSshConfigId(), configDbAdapter);
        Object identity = BulkReferences.of("identity_set", model.getIdentityId(), identityDbAdapter);
        // For example, with the supplier giving true but a config reference of null, the result is
        // still null.
        if (config == null || identity == null) {
            return null;
        }
        return new SshConfigIdentityBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(), config, identity);
    }
}
