/*
 * Builds a GroupDBModel from each server group for AbstractBulkMerge. The parent group is resolved
 * against this same table, and the SSH and Telnet configs against their own tables, so those
 * tables must already hold the referenced rows.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import java.util.concurrent.Executor;

/**
 * Groups, parents first (the caller orders them), with their configs.
 */
public class BulkMergeGroups extends AbstractBulkMerge<GroupFullData, GroupDBModel> {

    private final SshConfigDBAdapter sshConfigDbAdapter;
    private final TelnetConfigDBAdapter telnetConfigDbAdapter;

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeGroups(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            SshConfigDBAdapter sshConfigDbAdapter,
            TelnetConfigDBAdapter telnetConfigDbAdapter,
            GroupDBAdapter dbAdapter,
            Executor syncExecutor,
            SyncServiceHelper syncServiceHelper) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.sshConfigDbAdapter = sshConfigDbAdapter;
        this.telnetConfigDbAdapter = telnetConfigDbAdapter;
    }

    @Override
    protected GroupDBModel fill(GroupDBModel row, JsonObject content, JsonObject object) {
        // The parent lookup reads the group table as it stands in the middle of the merge. A
        // parent listed later in items is not stored yet, so reference returns null and the child
        // is saved without a parent. The config references resolve the same way against their
        // adapters.
        GroupDBModel group = new GroupDBModel(string(content, "label"), reference(object, "parent_group", dbAdapter),
                reference(object, "ssh_config", sshConfigDbAdapter), reference(object, "telnet_config", telnetConfigDbAdapter));
        // sharing_mode is read from the decrypted content, not the outer object, so it is null for
        // a group sent without content.
        group.setSharingMode(string(content, "sharing_mode"));
        return group;
    }
}
