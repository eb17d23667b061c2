/*
 * Puts snippet rows through the shared write path, so each add, edit and delete waits for the next
 * sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

public class SnippetApiAdapter extends BaseApiAdapter<SnippetDBModel> {

    public SnippetApiAdapter(SnippetDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
