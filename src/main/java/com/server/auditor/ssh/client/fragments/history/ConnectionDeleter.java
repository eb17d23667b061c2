/*
 * Marks the entry as deleted in the history table rather than removing its row, then pops the back
 * stack to leave the details screen.
 */
package com.server.auditor.ssh.client.fragments.history;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.models.UsedHost;

/**
 * Deletes a history entry from its details screen and closes the screen.
 */
public final class ConnectionDeleter {

    private ConnectionDeleter() {
    }

    public static void delete(Fragment fragment, UsedHost usedHost) {
        // An entry without an id writes nothing, but the screen still closes.
        if (usedHost.getId() != null) {
            AppDependencies.getInstance().getLastConnectionDbAdapter().markItemAsDeleted(usedHost.getId());
        }
        fragment.getParentFragmentManager().popBackStack();
    }
}
