/*
 * Builds a PortKnockingBulk from a stored port-knocking entry. Its title goes up as label and its
 * expression as expression, in an insertion-ordered content map that the inherited encryptContent
 * takes with the model. Ids, update time and the shared flag pass straight to the bulk. As in
 * PortForwardingBulkCreator, the entry's host is named through BulkReferences under host_set with
 * the hosts adapter.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulk;

import java.util.LinkedHashMap;
import java.util.Map;

public class PortKnockingBulkCreator extends AbstractBulkCreator<PortKnockingBulk, PortKnockingDBModel> {

    private final HostsDBAdapter hostsDbAdapter;

    public PortKnockingBulkCreator(HostsDBAdapter hostsDbAdapter, TermiusStorage storage,
                                   ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
        this.hostsDbAdapter = hostsDbAdapter;
    }

    @Override
    protected PortKnockingBulk create(PortKnockingDBModel model) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("label", model.getTitle());
        content.put("expression", model.getExpression());
        return new PortKnockingBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                model.isShared(), encryptContent(model, content),
                BulkReferences.of("host_set", model.getHostId(), hostsDbAdapter));
    }
}
