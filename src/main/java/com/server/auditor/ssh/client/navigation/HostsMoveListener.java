/*
 * Callback receiving a group and two separate host lists, hosts and otherHosts, after hosts are
 * moved.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public interface HostsMoveListener {
    void onHostsMoved(GroupDBModel group, List<? extends Host> hosts, List<? extends Host> otherHosts);
}
