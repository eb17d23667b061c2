/*
 * Merges synced tag-host links into their local table through AbstractBulkMerge, which calls fill
 * for each object; fill resolves the object's "tag" and "host" fields into references.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;

/**
 * Tag-host links.
 */
public class BulkMergeTagHosts extends AbstractBulkMerge<TagHostFullData, TagHostDBModel> {

    public BulkMergeTagHosts(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            TagHostDBAdapter dbAdapter) {
        super(remoteCipher, teamCipher, dbAdapter);
    }

    @Override
    protected TagHostDBModel fill(TagHostDBModel row, JsonObject content, JsonObject object) {
        // Both adapters come from the AppDependencies singleton on every call rather than from
        // fields, and any existing row is ignored.
        return new TagHostDBModel(reference(object, "tag", AppDependencies.getInstance().getTagDbAdapter()),
                reference(object, "host", AppDependencies.getInstance().getHostsDbAdapter()));
    }
}
