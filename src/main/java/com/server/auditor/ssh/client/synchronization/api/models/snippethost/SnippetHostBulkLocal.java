package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

/**
 * The form of SnippetHostBulk whose references name the linked objects by local id ("<set>/<local
 * id>"), for objects not yet on the server.
 */
public class SnippetHostBulkLocal extends SnippetHostBulk {
}
