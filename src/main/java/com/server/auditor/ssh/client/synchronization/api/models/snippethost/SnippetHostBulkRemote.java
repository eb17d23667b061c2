package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

/**
 * The form of SnippetHostBulk whose references name the linked objects by server id, for objects
 * already on the server.
 */
public class SnippetHostBulkRemote extends SnippetHostBulk {
}
