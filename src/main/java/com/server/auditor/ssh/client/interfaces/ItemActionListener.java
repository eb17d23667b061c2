package com.server.auditor.ssh.client.interfaces;

/**
 * Acts on the items of a list screen: deletes them, or opens the one chosen.
 */
public interface ItemActionListener {
    void deleteItems(long[] ids, boolean toArchive);

    void onItemChosen(long id);
}
