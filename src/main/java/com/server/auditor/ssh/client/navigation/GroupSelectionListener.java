/*
 * Listener that is handed the group database model once a group is selected.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public interface GroupSelectionListener {
    void onGroupSelected(GroupDBModel group);
}
