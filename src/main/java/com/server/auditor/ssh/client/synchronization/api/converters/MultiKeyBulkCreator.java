/*
 * Builds the MultiKeyBulk for one stored multi-key. Label and public key go into an
 * insertion-ordered content map that the inherited encryptContent takes with the model, and the
 * ids and update time go straight to the bulk.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyBulk;

import java.util.LinkedHashMap;
import java.util.Map;

public class MultiKeyBulkCreator extends AbstractBulkCreator<MultiKeyBulk, MultiKeyDBModel> {

    public MultiKeyBulkCreator(TermiusStorage storage, ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
    }

    @Override
    protected MultiKeyBulk create(MultiKeyDBModel model) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("label", model.getLabel());
        content.put("public_key", model.getPublicKey());
        // No shared flag is passed here, the same as in KnownHostBulkCreator.
        return new MultiKeyBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                encryptContent(model, content));
    }
}
