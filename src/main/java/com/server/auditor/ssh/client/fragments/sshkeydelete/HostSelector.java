package com.server.auditor.ssh.client.fragments.sshkeydelete;

import com.server.auditor.ssh.client.keymanager.MultiKeyItem;

/**
 * Told when a multi-key row of the keychain is tapped.
 */
public interface HostSelector {
    void onKnownHostClick(MultiKeyItem item);
}
