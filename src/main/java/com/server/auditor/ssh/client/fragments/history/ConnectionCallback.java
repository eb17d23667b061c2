package com.server.auditor.ssh.client.fragments.history;

import com.server.auditor.ssh.client.models.UsedHost;

/**
 * What the History section asks of its host screen.
 */
public interface ConnectionCallback {
    void deleteHistory(long[] ids, boolean toArchive);

    void openConnection(UsedHost usedHost, long id);

    void connect(UsedHost usedHost);

    void addToHosts(UsedHost usedHost);
}
