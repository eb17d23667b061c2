/*
 * Maps each server port-forwarding rule to a RuleDBModel for AbstractBulkMerge. Every setting
 * comes from the decrypted content, and the host is a server-id reference turned into the host
 * row's local id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import java.util.concurrent.Executor;

/**
 * Port forwarding rules, with their host.
 */
public class BulkMergeRule extends AbstractBulkMerge<RuleFullData, RuleDBModel> {

    private final HostsDBAdapter hostsDbAdapter;

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeRule(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            HostsDBAdapter hostsDbAdapter,
            PFRulesDBAdapter dbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
        this.hostsDbAdapter = hostsDbAdapter;
    }

    @Override
    protected RuleDBModel fill(RuleDBModel row, JsonObject content, JsonObject object) {
        // Both ports fall back to 0 when the content lacks them or holds null, because the model
        // takes plain ints. For example, {"local_port": 8080} with no remote_port gives 8080 and
        // 0.
        Integer localPort = integer(content, "local_port");
        Integer remotePort = integer(content, "remote_port");
        // A host that is not stored yet, or an absent host field, leaves the rule's host link
        // null.
        return new RuleDBModel(reference(object, "host", hostsDbAdapter), string(content, "pf_type"), string(content, "label"),
                string(content, "bound_address"), localPort != null ? localPort : 0, string(content, "hostname"),
                remotePort != null ? remotePort : 0);
    }
}
