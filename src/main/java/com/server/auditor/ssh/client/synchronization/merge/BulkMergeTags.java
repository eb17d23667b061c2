/*
 * Merges synced tags into their local table through AbstractBulkMerge, which calls fill for each
 * object.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import java.util.concurrent.Executor;

/**
 * Tags.
 */
public class BulkMergeTags extends AbstractBulkMerge<TagFullData, TagDBModel> {

    /**
     * The merge runs on the sync thread already, so nothing more is handed to the executor.
     */
    public BulkMergeTags(CipherWrapper remoteCipher,
            CipherWrapper teamCipher,
            TagDBAdapter dbAdapter,
            Executor syncExecutor) {
        super(remoteCipher, teamCipher, dbAdapter);
    }

    @Override
    protected TagDBModel fill(TagDBModel row, JsonObject content, JsonObject object) {
        // Only the "label" field of content is read; the existing row and object are not, so each
        // merged tag is rebuilt from its label alone.
        return new TagDBModel(string(content, "label"));
    }
}
