/*
 * Wraps the authenticated sync REST interface in blocking and suspending request methods. Each
 * call builds a new interface from apiKey, so apiKey must be set before any request. The key set
 * and encryption key methods go through toApiResult, which turns the HTTP outcome into a success
 * or error result without throwing for non-2xx codes. The team member and bulk account methods
 * throw on non-success instead, and replace a null body with an empty object.
 */
package com.server.auditor.ssh.client.crypto

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.PagingMeta
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection
import java.io.IOException
import retrofit2.Call
import retrofit2.Response

/**
 * Accesses the sync REST API.
 */
open class KeySyncClient {

    /**
     * Must be assigned before any request method runs; reading the unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var apiKey: ApiKey

    private fun createSyncRestInterface(): SyncRestInterface {
        return RetrofitHelper.getAuthSyncRestInterface(apiKey)
    }

    @Throws(IOException::class)
    private fun <T> toApiResult(call: Call<T>): ApiResult<T> {
        // execute blocks the calling thread, and network failures propagate as IOException.
        val response: Response<T> = call.execute()
        val code = response.code()
        // A 2xx response may still have a null body, which is passed through unchanged; any other
        // code yields ErrorResult with only the status code, and the error body is dropped.
        return if (response.isSuccessful) SuccessResult(code, response.body()) else ErrorResult(code)
    }

    @Throws(IOException::class)
    open fun postMyEncryptedKeySet(personalKeySet: EncryptedPersonalKeySet):
            ApiResult<EncryptedPersonalKeySet> {
        return toApiResult(createSyncRestInterface().postMyEncryptedKeySet(personalKeySet))
    }

    @Throws(IOException::class)
    open fun postNewEncryptedEncryptionKey(
            teamEncryptionKey: NewEncryptedEncryptionKey
    ): ApiResult<EncryptedEncryptionKey> {
        return toApiResult(createSyncRestInterface().postNewEncryptedEncryptionKey(teamEncryptionKey))
    }

    @Throws(IOException::class)
    open fun requestMyEncryptedKeySet(): ApiResult<EncryptedPersonalKeySet> {
        return toApiResult(createSyncRestInterface().requestMyEncryptedKeySet())
    }

    @Throws(IOException::class)
    open fun requestMyEncryptedEncryptionKey(): ApiResult<EncryptedEncryptionKey> {
        return toApiResult(createSyncRestInterface().requestMyEncryptedEncryptionKey())
    }

    open fun requestTeamMemberPublicKeys(): TeamMemberPublicKeyCollection {
        val response = createSyncRestInterface().requestTeamMemberPublicKeyCollection().execute()
        if (response.isSuccessful) {
            // An empty 2xx body becomes an empty member list with default paging, so callers never
            // see null.
            return response.body() ?: TeamMemberPublicKeyCollection(listOf(), PagingMeta())
        } else {
            throw IllegalStateException("Request team members response code is ${response.code()}")
        }
    }

    /**
     * The interface method is called directly inside this suspend function, with no execute, and
     * returns the Response itself.
     */
    open suspend fun requestBulkAccount(): BulkAccountResponse {
        val response = createSyncRestInterface().requestBulkAccount()
        if (response.isSuccessful) {
            return response.body() ?: BulkAccountResponse(null, null, null, null, null, null)
        } else {
            // A 401 is mapped to its own exception type so that callers can tell an expired or
            // invalid session from other failures.
            if (response.code() == 401) {
                throw UnauthorizedException("The user profile endpoint returned unauthorized error response.")
            }
            throw IllegalStateException("The user profile endpoint returned with the code ${response.code()}")
        }
    }
}
