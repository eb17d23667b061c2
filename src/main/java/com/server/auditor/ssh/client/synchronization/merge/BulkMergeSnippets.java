/*
 * Maps each server snippet object to a SnippetDBModel for AbstractBulkMerge; there are no
 * references, so fill reads only the decrypted content.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import java.util.concurrent.Executor;

/**
 * Snippets.
 */
public class BulkMergeSnippets extends AbstractBulkMerge<SnippetFullData, SnippetDBModel> {

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeSnippets(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            SnippetDBAdapter dbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
    }

    @Override
    protected SnippetDBModel fill(SnippetDBModel row, JsonObject content, JsonObject object) {
        // close_after_run goes through bool, so a missing or null value is false. Label and script
        // are null when the object has no content.
        return new SnippetDBModel(string(content, "label"), string(content, "script"), bool(content, "close_after_run"));
    }
}
