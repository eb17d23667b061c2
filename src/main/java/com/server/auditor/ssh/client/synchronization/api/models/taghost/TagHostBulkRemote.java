package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.converters.BulkReferences;

/**
 * The form of TagHostBulk whose references name the linked objects by server id, for objects
 * already on the server.
 */
public class TagHostBulkRemote extends TagHostBulk {

    /**
     * A link the server already has. Null while one of its ends is gone.
     */
    public static final BulkApiAdapter.RemoteCreator<TagHostBulk, TagHostDBModel> BULK_CREATOR = model -> {
        AppDependencies dependencies = AppDependencies.getInstance();
        Object tag = BulkReferences.of("tag_set", model.getTagId(), dependencies.getTagDbAdapter());
        Object host = BulkReferences.of("host_set", model.getHostId(), dependencies.getHostsDbAdapter());
        if (tag == null || host == null) {
            return null;
        }
        return new TagHostBulkRemote(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(), tag, host);
    };

    public TagHostBulkRemote(Long localId, Long id, String updatedAt, Object tag, Object host) {
        super(localId, id, updatedAt, tag, host);
    }
}
