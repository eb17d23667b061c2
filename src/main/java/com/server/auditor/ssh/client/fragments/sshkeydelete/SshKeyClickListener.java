package com.server.auditor.ssh.client.fragments.sshkeydelete;

import com.server.auditor.ssh.client.keymanager.SshKeyItem;

public interface SshKeyClickListener {
    void onSshKeyClick(SshKeyItem key);
}
