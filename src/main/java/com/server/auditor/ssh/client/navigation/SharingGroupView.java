/*
 * Has the same showSharingGroup signature as SharingGroupCallback, so one fragment method serves
 * both interfaces.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public interface SharingGroupView {
    void showSharingGroup(GroupDBModel sharingGroup, List<? extends Host> hostsToMove);
}
