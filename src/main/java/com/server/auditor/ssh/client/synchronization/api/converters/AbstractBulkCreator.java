package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import java.util.Map;

/**
 * A DB row to its bulk payload. The payload carries the row's local id, its server id (null for a
 * row the server does not have yet, so one method serves both the local and the remote form) and
 * its update time; the row's own fields go into the content text.
 */
public abstract class AbstractBulkCreator<B, M extends SyncableModel>
        implements BulkApiAdapter.LocalCreator<B, M>, BulkApiAdapter.RemoteCreator<B, M> {

    /**
     * The encrypted storage the content's encryption is to take its key from; the content is sent
     * as written by the patcher until the crypto classes join.
     */
    protected final TermiusStorage storage;
    protected final ContentPatcher<Map<String, Object>> patcher;

    protected AbstractBulkCreator(TermiusStorage storage, ContentPatcher<Map<String, Object>> patcher) {
        this.storage = storage;
        this.patcher = patcher;
    }

    @Override
    public B createLocal(M model) {
        return create(model);
    }

    @Override
    public B createRemote(M model) {
        return create(model);
    }

    protected abstract B create(M model);
}
