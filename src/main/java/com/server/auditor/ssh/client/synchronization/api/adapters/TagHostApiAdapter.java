/*
 * Gives tag-host link rows the shared write path as it is, so each change waits for the next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

public class TagHostApiAdapter extends BaseApiAdapter<TagHostDBModel> {

    public TagHostApiAdapter(TagHostDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
