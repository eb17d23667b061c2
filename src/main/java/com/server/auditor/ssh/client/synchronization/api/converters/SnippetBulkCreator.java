/*
 * Builds a SnippetBulk from a stored snippet. Its title goes up as label, its expression as script
 * and its close-after-run default as close_after_run, all in an insertion-ordered content map that
 * the inherited encryptContent takes with the model. The ids, update time and shared flag pass
 * straight to the bulk, and no other object is referenced.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;

import java.util.LinkedHashMap;
import java.util.Map;

public class SnippetBulkCreator extends AbstractBulkCreator<SnippetBulk, SnippetDBModel> {

    public SnippetBulkCreator(TermiusStorage storage, ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
    }

    @Override
    protected SnippetBulk create(SnippetDBModel model) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("label", model.getTitle());
        content.put("script", model.getExpression());
        content.put("close_after_run", model.getCloseAfterRunDefault());
        return new SnippetBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                model.isShared(), encryptContent(model, content));
    }
}
