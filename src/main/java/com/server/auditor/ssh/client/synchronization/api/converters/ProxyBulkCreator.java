/*
 * Builds a ProxyBulk from a stored proxy. Type, hostname and port form an insertion-ordered
 * content map that the inherited encryptContent takes with the model, and the ids, update time and
 * shared flag pass straight to the bulk. The last argument is either an identity_set reference
 * from BulkReferences or null.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The proxy's identity goes up only while identities are synced; otherwise the proxy is sent
 * without one.
 */
public class ProxyBulkCreator extends AbstractBulkCreator<ProxyBulk, ProxyDBModel> {

    private final IdentityDBAdapter identityDbAdapter;
    /**
     * Asked on every create call rather than once here, so a change in identity sync applies to
     * the next proxy built.
     */
    private final BooleanSupplier identitySynced;

    public ProxyBulkCreator(IdentityDBAdapter identityDbAdapter, TermiusStorage storage,
                            ContentPatcher<Map<String, Object>> patcher, BooleanSupplier identitySynced) {
        super(storage, patcher);
        this.identityDbAdapter = identityDbAdapter;
        this.identitySynced = identitySynced;
    }

    @Override
    protected ProxyBulk create(ProxyDBModel model) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("type", model.getType());
        content.put("hostname", model.getHost());
        content.put("port", model.getPort());
        // When the supplier gives false, BulkReferences is not called and the identity adapter is
        // not queried.
        Object identity = identitySynced.getAsBoolean()
                ? BulkReferences.of("identity_set", model.getIdentityId(), identityDbAdapter) : null;
        return new ProxyBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                model.isShared(), encryptContent(model, content), identity);
    }
}
