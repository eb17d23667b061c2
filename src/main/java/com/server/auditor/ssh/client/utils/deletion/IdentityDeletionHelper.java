package com.server.auditor.ssh.client.utils.deletion;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;

/**
 * Deletes an identity through its API adapter, so the deletion reaches the server at the next
 * sync.
 */
public final class IdentityDeletionHelper {

    private IdentityDeletionHelper() {
    }

    public static void deleteIdentity(long localId) {
        AppDependencies dependencies = AppDependencies.getInstance();
        IdentityDBModel identity = dependencies.getIdentityDbAdapter().getItemByLocalId(localId);
        dependencies.getIdentityApiAdapter().deleteItem(identity);
    }
}
