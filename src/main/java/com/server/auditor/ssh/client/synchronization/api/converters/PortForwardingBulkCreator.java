/*
 * Builds a RuleBulk from a stored port-forwarding rule. Label, type, bound address, both ports and
 * the host go into an insertion-ordered content map under the server's key names, and the
 * inherited encryptContent takes that map with the model. Ids, update time and the shared flag
 * pass straight to the bulk. The rule's host is also named through BulkReferences under host_set,
 * looked up with the hosts adapter.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;

import java.util.LinkedHashMap;
import java.util.Map;

public class PortForwardingBulkCreator extends AbstractBulkCreator<RuleBulk, RuleDBModel> {

    private final HostsDBAdapter hostsDbAdapter;

    public PortForwardingBulkCreator(HostsDBAdapter hostsDbAdapter, TermiusStorage storage,
                                     ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
        this.hostsDbAdapter = hostsDbAdapter;
    }

    @Override
    protected RuleBulk create(RuleDBModel model) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("label", model.getLabel());
        content.put("pf_type", model.getType());
        content.put("bound_address", model.getBoundAddress());
        content.put("local_port", model.getLocalPort());
        // The host text goes into the content, while the host's id feeds the host_set reference
        // below.
        content.put("hostname", model.getHost());
        content.put("remote_port", model.getRemotePort());
        return new RuleBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                model.isShared(), encryptContent(model, content),
                BulkReferences.of("host_set", model.getHostId(), hostsDbAdapter));
    }
}
