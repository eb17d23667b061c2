/*
 * Declares how to show a group to share along with the hosts to move;
 * GroupSharingMoveHostsFragment implements it.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public interface SharingGroupCallback {
    void showSharingGroup(GroupDBModel sharingGroup, List<? extends Host> hostsToMove);
}
