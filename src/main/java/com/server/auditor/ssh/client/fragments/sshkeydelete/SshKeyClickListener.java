package com.server.auditor.ssh.client.fragments.sshkeydelete;

import com.server.auditor.ssh.client.keymanager.MultiKeyItem;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;

/**
 * The main screen's handler of taps in the Keychain; the Keychain takes it as its host selector.
 * Multi-key items open nothing.
 */
public interface SshKeyClickListener extends HostSelector {
    void onSshKeyClick(SshKeyItem key);

    @Override
    default void onKnownHostClick(MultiKeyItem item) {
    }
}
