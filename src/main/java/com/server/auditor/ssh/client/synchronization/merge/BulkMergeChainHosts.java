/*
 * Turns each server chain-host object into a ChainHostsDBModel for AbstractBulkMerge, which then
 * either adds it or writes it over the matched row, and stamps the server id, timestamp, shared
 * flag and synced status.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;

/**
 * Host chains of SSH configs.
 */
public class BulkMergeChainHosts extends AbstractBulkMerge<ChainHostFullData, ChainHostsDBModel> {

    private final SshConfigDBAdapter sshConfigDbAdapter;

    public BulkMergeChainHosts(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            ChainHostsDBAdapter dbAdapter,
            SshConfigDBAdapter sshConfigDbAdapter,
            HostsDBAdapter hostsDbAdapter) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.sshConfigDbAdapter = sshConfigDbAdapter;
    }

    @Override
    protected ChainHostsDBModel fill(ChainHostsDBModel row, JsonObject content, JsonObject object) {
        // A fresh model is built even when row exists, and the base edits that row by its local
        // id, so none of the old row's fields carry over. A missing SSH config, or one not yet
        // stored, gives a null link, and hostchain is null when the object has no content.
        return new ChainHostsDBModel(reference(object, "ssh_config", sshConfigDbAdapter), string(content, "hostchain"));
    }
}
