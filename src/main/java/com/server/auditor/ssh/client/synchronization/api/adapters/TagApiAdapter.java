/*
 * Puts tag rows through the shared write path, so each change is stored for the next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;

public class TagApiAdapter extends BaseApiAdapter<TagDBModel> {

    public TagApiAdapter(TagDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
