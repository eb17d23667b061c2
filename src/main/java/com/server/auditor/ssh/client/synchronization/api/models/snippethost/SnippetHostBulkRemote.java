package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.converters.BulkReferences;

/**
 * The form of SnippetHostBulk whose references name the linked objects by server id, for objects
 * already on the server.
 */
public class SnippetHostBulkRemote extends SnippetHostBulk {

    /**
     * A link the server already has. Null while one of its ends is gone.
     */
    public static final BulkApiAdapter.RemoteCreator<SnippetHostBulk, SnippetHostDBModel> BULK_CREATOR = model -> {
        AppDependencies dependencies = AppDependencies.getInstance();
        Object snippet = BulkReferences.of("snippet_set", model.getSnippetId(), dependencies.getSnippetDbAdapter());
        Object host = BulkReferences.of("host_set", model.getHostId(), dependencies.getHostsDbAdapter());
        if (snippet == null || host == null) {
            return null;
        }
        return new SnippetHostBulkRemote(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(), snippet, host);
    };

    public SnippetHostBulkRemote(Long localId, Long id, String updatedAt, Object snippet, Object host) {
        super(localId, id, updatedAt, snippet, host);
    }
}
