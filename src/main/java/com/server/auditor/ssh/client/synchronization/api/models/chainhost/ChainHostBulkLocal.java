package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

/**
 * The form of ChainHostBulk whose references name the linked objects by local id ("<set>/<local
 * id>"), for objects not yet on the server.
 */
public class ChainHostBulkLocal extends ChainHostBulk {
}
