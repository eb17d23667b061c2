package com.server.auditor.ssh.client.synchronization.api.models.taghost;

/**
 * The form of TagHostBulk whose references name the linked objects by server id, for objects
 * already on the server.
 */
public class TagHostBulkRemote extends TagHostBulk {
}
