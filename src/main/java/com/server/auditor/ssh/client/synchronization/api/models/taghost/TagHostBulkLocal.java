package com.server.auditor.ssh.client.synchronization.api.models.taghost;

/**
 * The form of TagHostBulk whose references name the linked objects by local id ("<set>/<local
 * id>"), for objects not yet on the server.
 */
public class TagHostBulkLocal extends TagHostBulk {
}
