package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The config's identity is not part of it: it goes up as an SSH-config-identity link.
 */
public class SshConfigBulkCreator extends AbstractBulkCreator<SshConfigBulk, SshRemoteConfigDBModel> {

    private final ProxyDBAdapter proxyDbAdapter;
    /**
     * For the startup snippet reference; the stored config has no startup snippet column, so
     * that reference is sent empty.
     */
    private final SnippetDBAdapter snippetDbAdapter;

    public SshConfigBulkCreator(ProxyDBAdapter proxyDbAdapter, SnippetDBAdapter snippetDbAdapter,
                                TermiusStorage storage, ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
        this.proxyDbAdapter = proxyDbAdapter;
        this.snippetDbAdapter = snippetDbAdapter;
    }

    @Override
    protected SshConfigBulk create(SshRemoteConfigDBModel model) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("port", model.getPort());
        return new SshConfigBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                model.isShared(), encryptContent(model, content),
                BulkReferences.of("proxycommand_set", model.getProxyId(), proxyDbAdapter), null);
    }
}
