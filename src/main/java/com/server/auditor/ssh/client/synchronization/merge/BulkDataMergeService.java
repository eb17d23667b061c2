package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.synchronization.SyncIntentService;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;

import java.util.List;

/**
 * Merges one collection of a bulk sync answer into its local table.
 */
public interface BulkDataMergeService<T> {

    void merge(List<T> items, DeleteSet deleteSet, SyncIntentService.MergeType mergeType);
}
