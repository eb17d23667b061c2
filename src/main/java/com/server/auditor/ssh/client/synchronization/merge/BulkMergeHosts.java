/*
 * Builds a HostDBModel from each server host for AbstractBulkMerge. Label and address come from
 * the decrypted content, while the group and the configs are server-id references that are turned
 * into local ids through their own adapters.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import java.util.concurrent.Executor;

/**
 * Hosts, with their group and configs.
 */
public class BulkMergeHosts extends AbstractBulkMerge<HostFullData, HostDBModel> {

    private final SshConfigDBAdapter sshConfigDbAdapter;
    private final TelnetConfigDBAdapter telnetConfigDbAdapter;
    private final GroupDBAdapter groupDbAdapter;

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeHosts(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            HostsDBAdapter dbAdapter,
            SshConfigDBAdapter sshConfigDbAdapter,
            TelnetConfigDBAdapter telnetConfigDbAdapter,
            GroupDBAdapter groupDbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.sshConfigDbAdapter = sshConfigDbAdapter;
        this.telnetConfigDbAdapter = telnetConfigDbAdapter;
        this.groupDbAdapter = groupDbAdapter;
    }

    @Override
    protected HostDBModel fill(HostDBModel row, JsonObject content, JsonObject object) {
        // Each reference is looked up when the host is merged, so groups, SSH configs and Telnet
        // configs must be merged before hosts. A referenced row that is not stored yet, or an
        // absent field, leaves that link null. For example, {"group": {"id": 7}} becomes the local
        // id of the group row whose server id is 7.
        return new HostDBModel(string(content, "label"), string(content, "address"), reference(object, "group", groupDbAdapter),
                reference(object, "ssh_config", sshConfigDbAdapter), reference(object, "telnet_config", telnetConfigDbAdapter));
    }
}
