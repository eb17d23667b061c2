/*
 * Turns a stored identity into the IdentityBulk sent in a bulk sync. Title, username, password and
 * visibility go into an insertion-ordered content map, which is handed with the model to the
 * inherited encryptContent. The ids, update time and shared flag pass straight to the bulk. The
 * identity's SSH key is named through BulkReferences under sshkeycrypt_set and is looked up with
 * the key adapter held in the one field.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;

import java.util.LinkedHashMap;
import java.util.Map;

public class IdentityBulkCreator extends AbstractBulkCreator<IdentityBulk, IdentityDBModel> {

    private final SshKeyDBAdapter sshKeyDbAdapter;

    public IdentityBulkCreator(SshKeyDBAdapter sshKeyDbAdapter, TermiusStorage storage,
                               ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
        this.sshKeyDbAdapter = sshKeyDbAdapter;
    }

    @Override
    protected IdentityBulk create(IdentityDBModel model) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("label", model.getTitle());
        content.put("username", model.getUsername());
        content.put("password", model.getPassword());
        content.put("is_visible", model.isVisible());
        return new IdentityBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                model.isShared(), encryptContent(model, content),
                BulkReferences.of("sshkeycrypt_set", model.getSshKeyId(), sshKeyDbAdapter));
    }
}
