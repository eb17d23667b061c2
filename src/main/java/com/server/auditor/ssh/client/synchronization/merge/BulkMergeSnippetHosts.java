/*
 * Maps each server snippet-host link to a SnippetHostDBModel for AbstractBulkMerge, turning the
 * snippet and host server ids into local ids.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData;

/**
 * Snippet-host links.
 */
public class BulkMergeSnippetHosts extends AbstractBulkMerge<SnippetHostFullData, SnippetHostDBModel> {

    public BulkMergeSnippetHosts(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            SnippetHostDBAdapter dbAdapter) {
        super(remoteCipher, teamCipher, dbAdapter);
    }

    @Override
    protected SnippetHostDBModel fill(SnippetHostDBModel row, JsonObject content, JsonObject object) {
        // The adapters are fetched from AppDependencies on every call rather than passed to the
        // constructor. Snippets and hosts must already be merged, or the matching end of the link
        // is null.
        return new SnippetHostDBModel(reference(object, "snippet", AppDependencies.getInstance().getSnippetDbAdapter()),
                reference(object, "host", AppDependencies.getInstance().getHostsDbAdapter()));
    }
}
