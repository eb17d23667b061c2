package com.server.auditor.ssh.client.analytics

import com.server.auditor.ssh.client.app.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The last review date (epoch milliseconds, 0 when none is kept): the rating question is asked
 * only while none is kept.
 */
class LastReviewDateStore(private val repository: KeyValueRepository, private val dispatcher: CoroutineDispatcher) {

    suspend fun remember(ms: Long) = withContext(dispatcher) { keep(ms) }

    suspend fun reset(ms: Long = 0L) = withContext(dispatcher) { keep(ms) }

    fun keep(ms: Long) = repository.edit().putLong(LAST_REVIEW_DATE, ms).apply()

    fun lastReviewDate(): Long = repository.getLong(LAST_REVIEW_DATE, 0L)

    private companion object {
        const val LAST_REVIEW_DATE = "last_review_date"
    }
}
