/*
 * Maps each server port-knocking object to a PortKnockingDBModel for AbstractBulkMerge, linking it
 * to its host by turning the host's server id into the host row's local id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData;
import java.util.concurrent.Executor;

/**
 * Port knockings, with their host.
 */
public class BulkMergePortKnockings extends AbstractBulkMerge<PortKnockingFullData, PortKnockingDBModel> {

    private final HostsDBAdapter hostsDbAdapter;

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergePortKnockings(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            PortKnockingDBAdapter dbAdapter,
            HostsDBAdapter hostsDbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.hostsDbAdapter = hostsDbAdapter;
    }

    @Override
    protected PortKnockingDBModel fill(PortKnockingDBModel row, JsonObject content, JsonObject object) {
        // The host is resolved through hostsDbAdapter at merge time, so hosts must be merged
        // first. A host that is not stored yet leaves the link null, while label and expression
        // still come from the decrypted content.
        return new PortKnockingDBModel(reference(object, "host", hostsDbAdapter), string(content, "label"), string(content, "expression"));
    }
}
