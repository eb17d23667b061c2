/*
 * A titled fragment that gives the SSH key editor's title string and holds the key passed to
 * setSshKey.
 */
package com.server.auditor.ssh.client.fragments.sshkeydelete;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The SSH key editor in its plainest form.
 */
public class SshKeyEditFragment extends TitledFragment {

    private com.server.auditor.ssh.client.keymanager.SshKeyItem sshKey;

    /**
     * Stores the reference as given; a null key is accepted.
     */
    public void setSshKey(com.server.auditor.ssh.client.keymanager.SshKeyItem sshKey) {
        this.sshKey = sshKey;
    }

    @Override
    public int getTitleResId() {
        return R.string.ssh_key_editor_title;
    }
}
