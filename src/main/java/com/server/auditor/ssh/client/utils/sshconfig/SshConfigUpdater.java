/*
 * Loads the config by local id and copies the port and a positive identity id from the connection
 * properties. It then sets the shared flag and hands the config to the API adapter's putItem.
 */
package com.server.auditor.ssh.client.utils.sshconfig;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * Stores a host's SSH settings as its connection has them (port and identity), shared or not, to
 * be synced.
 */
public final class SshConfigUpdater {

    private SshConfigUpdater() {
    }

    public static void update(Long sshConfigId, SshProperties sshProperties, Boolean shared) {
        SshRemoteConfigDBModel config = sshConfigId != null
                ? AppDependencies.getInstance().getSshConfigDbAdapter().getItemByLocalId(sshConfigId) : null;
        // A null id or a config that is not found ends the call with nothing stored.
        if (config == null) {
            return;
        }
        if (sshProperties != null) {
            config.setPort(sshProperties.getPort());
            Identity identity = sshProperties.getIdentity();
            // An identity id of 0 or less leaves the config's current identity in place.
            if (identity != null && identity.getId() > 0) {
                config.setIdentityId(identity.getId());
            }
        }
        // A null shared value counts as not shared.
        config.setShared(Boolean.TRUE.equals(shared));
        AppDependencies.getInstance().getSshConfigApiAdapter().putItem(config);
    }
}
