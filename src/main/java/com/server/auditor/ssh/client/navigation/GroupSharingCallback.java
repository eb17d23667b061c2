package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

/**
 * Shows the group being shared with the hosts that go along (those with host chains first).
 */
public interface GroupSharingCallback {
    void showSharingGroup(GroupDBModel sharingGroup, List<? extends Host> hosts);
}
