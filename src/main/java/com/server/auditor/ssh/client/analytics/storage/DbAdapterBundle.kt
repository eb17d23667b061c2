package com.server.auditor.ssh.client.analytics.storage

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The vault's tables taken together: count() is how many items they hold, deleted ones aside.
 */
class DbAdapterBundle(
    private val dispatcher: CoroutineDispatcher,
    private vararg val adapters: DbAdapterAbstract<*>
) {

    suspend fun count(): Long = withContext(dispatcher) {
        adapters.sumOf { it.itemListWhichNotDeleted.size.toLong() }
    }
}
