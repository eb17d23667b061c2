package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

/**
 * Posted on the app's event bus once the snippet editor has stored a snippet.
 */
public class SnippetSavedEvent {

    public final SnippetItem snippetItem;

    public SnippetSavedEvent(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }
}
