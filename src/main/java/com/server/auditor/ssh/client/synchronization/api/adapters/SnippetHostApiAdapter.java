/*
 * Gives snippet-host link rows the shared write path as it is, so each change waits for the next
 * sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

public class SnippetHostApiAdapter extends BaseApiAdapter<SnippetHostDBModel> {

    public SnippetHostApiAdapter(SnippetHostDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
