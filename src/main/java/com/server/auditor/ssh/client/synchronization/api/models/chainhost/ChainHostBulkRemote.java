package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

/**
 * The form of ChainHostBulk whose references name the linked objects by server id, for objects
 * already on the server.
 */
public class ChainHostBulkRemote extends ChainHostBulk {
}
