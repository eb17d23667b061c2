/*
 * Turns a stored team-shared link between an SSH config and an identity into a
 * SharedSshConfigIdentityBulk for both bulk roles. createLocal and createRemote each call the one
 * private create, so they give the same result for the same model. The bulk carries only ids,
 * update time and the two references, with no content map and no encryptContent call. Unlike
 * SshConfigIdentityBulkCreator, it checks no identity-sync switch.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SharedSshConfigIdentityBulk;

/**
 * A team-shared config-identity link; it goes up once both ends can be named.
 */
public class SharedSshConfigIdentityBulkCreator implements BulkApiAdapter.LocalCreator<SharedSshConfigIdentityBulk, SharedSshConfigIdentityDBModel>,
        BulkApiAdapter.RemoteCreator<SharedSshConfigIdentityBulk, SharedSshConfigIdentityDBModel> {

    private final SshConfigDBAdapter configDbAdapter;
    private final IdentityDBAdapter identityDbAdapter;

    public SharedSshConfigIdentityBulkCreator(SshConfigDBAdapter configDbAdapter, IdentityDBAdapter identityDbAdapter) {
        this.configDbAdapter = configDbAdapter;
        this.identityDbAdapter = identityDbAdapter;
    }

    @Override
    public SharedSshConfigIdentityBulk createLocal(SharedSshConfigIdentityDBModel model) {
        return create(model);
    }

    @Override
    public SharedSshConfigIdentityBulk createRemote(SharedSshConfigIdentityDBModel model) {
        return create(model);
    }

    private SharedSshConfigIdentityBulk create(SharedSshConfigIdentityDBModel model) {
        Object config = BulkReferences.of("sshconfig_set", model.getSshConfigId(), configDbAdapter);
        Object identity = BulkReferences.of("identity_set", model.getIdentityId(), identityDbAdapter);
        // Both lookups run before this check. For example, a config that resolves but an identity
        // that comes back null still gives null, and no bulk is built.
        if (config == null || identity == null) {
            return null;
        }
        return new SharedSshConfigIdentityBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(), config, identity);
    }
}
