package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.converters.BulkReferences;

/**
 * The form of TagHostBulk whose references name the linked objects by local id ("<set>/<local
 * id>"), for objects not yet on the server.
 */
public class TagHostBulkLocal extends TagHostBulk {

    /**
     * A link the server does not have yet. Null while one of its ends is gone.
     */
    public static final BulkApiAdapter.LocalCreator<TagHostBulk, TagHostDBModel> BULK_CREATOR = model -> {
        AppDependencies dependencies = AppDependencies.getInstance();
        Object tag = BulkReferences.of("tag_set", model.getTagId(), dependencies.getTagDbAdapter());
        Object host = BulkReferences.of("host_set", model.getHostId(), dependencies.getHostsDbAdapter());
        if (tag == null || host == null) {
            return null;
        }
        return new TagHostBulkLocal(model.getIdInDatabase(), model.getUpdatedAtTime(), tag, host);
    };

    public TagHostBulkLocal(Long localId, String updatedAt, Object tag, Object host) {
        super(localId, null, updatedAt, tag, host);
    }
}
