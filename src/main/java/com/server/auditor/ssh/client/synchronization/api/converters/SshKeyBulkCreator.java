/*
 * Builds an SshKeyBulk from a stored key. Label, private key, public key, passphrase and key type
 * go into an insertion-ordered content map that the inherited encryptContent takes with the model.
 * The ids, update time and shared flag pass straight to the bulk.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;

import java.util.LinkedHashMap;
import java.util.Map;

public class SshKeyBulkCreator extends AbstractBulkCreator<SshKeyBulk, SshKeyDBModel> {

    public SshKeyBulkCreator(TermiusStorage storage, ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
    }

    @Override
    protected SshKeyBulk create(SshKeyDBModel model) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("label", model.getLabel());
        // The private key and passphrase reach the bulk only through encryptContent, not as
        // constructor arguments.
        content.put("private_key", model.getPrivateKey());
        content.put("public_key", model.getPublicKey());
        content.put("passphrase", model.getPassphrase());
        content.put("key_type", model.getKeyType());
        return new SshKeyBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                model.isShared(), encryptContent(model, content));
    }
}
