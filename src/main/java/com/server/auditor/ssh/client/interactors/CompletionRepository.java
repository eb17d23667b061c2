/*
 * Loads every completion record from CompletionDBAdapter for coroutine callers.
 */
package com.server.auditor.ssh.client.interactors;

import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class CompletionRepository {
    private final CompletionDBAdapter completionDBAdapter;

    public CompletionRepository(CompletionDBAdapter completionDBAdapter) {
        this.completionDBAdapter = completionDBAdapter;
    }

    /**
     * The continuation is never used: the database read runs synchronously on the caller's thread,
     * and the list is returned directly instead of suspending.
     */
    public final Object getCompletions(Continuation<? super List<? extends CompletionDBModel>> continuation) {
        List itemList = completionDBAdapter.getItemList(null);
        return itemList;
    }
}
