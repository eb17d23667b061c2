package com.server.auditor.ssh.client.interactors;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;

/**
 * Snippet edits through the snippet API adapter. AppDependencies builds it; no code calls into it,
 * so it holds only what it is built from.
 */
public class SnippetSyncManager {

    private final SnippetDBAdapter snippetDbAdapter;
    private final SnippetApiAdapter snippetApiAdapter;

    public SnippetSyncManager(SnippetDBAdapter snippetDbAdapter, SnippetApiAdapter snippetApiAdapter) {
        this.snippetDbAdapter = snippetDbAdapter;
        this.snippetApiAdapter = snippetApiAdapter;
    }
}
