/*
 * Builds a TelnetConfigBulk from a stored Telnet config. The port alone forms the content map that
 * the inherited encryptContent takes with the model, and the ids, update time and shared flag pass
 * straight to the bulk.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The config's identity is not part of it: it goes up as a Telnet-config-identity link.
 */
public class TelnetConfigBulkCreator extends AbstractBulkCreator<TelnetConfigBulk, TelnetRemoteConfigDBModel> {

    public TelnetConfigBulkCreator(TermiusStorage storage, ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
    }

    @Override
    protected TelnetConfigBulk create(TelnetRemoteConfigDBModel model) {
        Map<String, Object> content = new LinkedHashMap<>();
        // Port is the only content key. SshConfigBulkCreator builds the same one-key map but also
        // passes a proxy reference.
        content.put("port", model.getPort());
        return new TelnetConfigBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                model.isShared(), encryptContent(model, content));
    }
}
