/*
 * Receives three actions: editing a Connection, a click on an active Connection, and a click on a
 * UsedHost history entry.
 */
package com.server.auditor.ssh.client.interfaces;

import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

public interface ConnectionActionListener {
    void onEditConnection(Connection connection);

    void onActiveConnectionClick(Connection connection);

    void onHistoryItemClick(UsedHost usedHost);
}
