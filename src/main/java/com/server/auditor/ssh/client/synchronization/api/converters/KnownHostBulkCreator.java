/*
 * Builds the KnownHostBulk for one stored known host. Hostname and public key go into an
 * insertion-ordered content map that the inherited encryptContent takes with the model, and the
 * ids and update time go straight to the bulk. Unlike the identity, snippet or tag creators, it
 * passes no shared flag and names no other object.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;

import java.util.LinkedHashMap;
import java.util.Map;

public class KnownHostBulkCreator extends AbstractBulkCreator<KnownHostBulk, KnownHostsDBModel> {

    public KnownHostBulkCreator(TermiusStorage storage, ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
    }

    @Override
    protected KnownHostBulk create(KnownHostsDBModel model) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("hostname", model.getHostname());
        content.put("public_key", model.getPublicKey());
        return new KnownHostBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                encryptContent(model, content));
    }
}
