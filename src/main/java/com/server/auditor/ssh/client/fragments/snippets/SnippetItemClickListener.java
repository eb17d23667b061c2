/*
 * Callbacks for a tapped port-knocking item or snippet, given by database id.
 */
package com.server.auditor.ssh.client.fragments.snippets;

public interface SnippetItemClickListener {
    void onPortKnockingClick(long id);

    void onSnippetClick(long id);
}
