package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.converters.BulkReferences;

/**
 * The form of SnippetHostBulk whose references name the linked objects by local id ("<set>/<local
 * id>"), for objects not yet on the server.
 */
public class SnippetHostBulkLocal extends SnippetHostBulk {

    /**
     * A link the server does not have yet. Null while one of its ends is gone.
     */
    public static final BulkApiAdapter.LocalCreator<SnippetHostBulk, SnippetHostDBModel> BULK_CREATOR = model -> {
        AppDependencies dependencies = AppDependencies.getInstance();
        Object snippet = BulkReferences.of("snippet_set", model.getSnippetId(), dependencies.getSnippetDbAdapter());
        Object host = BulkReferences.of("host_set", model.getHostId(), dependencies.getHostsDbAdapter());
        if (snippet == null || host == null) {
            return null;
        }
        return new SnippetHostBulkLocal(model.getIdInDatabase(), model.getUpdatedAtTime(), snippet, host);
    };

    public SnippetHostBulkLocal(Long localId, String updatedAt, Object snippet, Object host) {
        super(localId, null, updatedAt, snippet, host);
    }
}
