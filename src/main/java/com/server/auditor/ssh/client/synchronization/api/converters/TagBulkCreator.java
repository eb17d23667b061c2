/*
 * Builds a TagBulk from a stored tag and is the smallest of these creators. The title alone goes
 * into the content map under label, which the inherited encryptContent takes with the model. The
 * ids, update time and shared flag go straight to the bulk, with no reference to another object.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk;

import java.util.LinkedHashMap;
import java.util.Map;

public class TagBulkCreator extends AbstractBulkCreator<TagBulk, TagDBModel> {

    public TagBulkCreator(TermiusStorage storage, ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
    }

    @Override
    protected TagBulk create(TagDBModel model) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("label", model.getTitle());
        return new TagBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                model.isShared(), encryptContent(model, content));
    }
}
