package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import retrofit2.Call
import retrofit2.Response
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPage
import com.server.auditor.ssh.client.synchronization.api.models.SASettings
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * The cloud service's REST API.
 */
interface SyncRestInterface {

    /**
     * Uploads the changed and deleted vault objects (lists under their collection names,
     * deletions under "delete_sets") and answers with the account's vault.
     */
    @POST("api/v1/terminal/bulk/")
    fun postBulk(@Body upload: Map<String, @JvmSuppressWildcards Any>): Call<BulkModelFullData>

    @GET("api/v1/terminal/bulk/")
    fun getBulk(): Call<BulkModelFullData>

    /**
     * One page (from 1) of the connection history.
     */
    @GET("api/v1/terminal/history/")
    fun getHistory(@Query("page") page: Int): Call<HistoryPage>

    /**
     * Adds one connection to the history; the answer carries its id.
     */
    @POST("api/v1/terminal/history/")
    fun postHistory(@Body entry: Map<String, @JvmSuppressWildcards Any>): Call<HistoryPage.Entry>

    @DELETE("api/v1/terminal/history/")
    fun deleteAllHistory(): Call<Void>

    @GET("api/v1/account/bulk/")
    suspend fun requestBulkAccount(): Response<BulkAccountResponse>

    /**
     * Registers this device ("device_token") with the account; logout removes it.
     */
    @POST("api/v1/account/device/activate/")
    fun activateDevice(@Body device: Map<String, String>): Call<Void>

    @POST("api/v1/account/logout/")
    fun logout(@Body device: Map<String, String>): Call<Void>

    @POST("api/v1/account/verify-email/")
    fun requestVerifyEmail(): Call<Void>

    @PUT("api/v1/account/settings/")
    fun putSettings(@Body settings: SASettings): Call<Void>

    @POST("api/v1/crypto/keyset/")
    fun postMyEncryptedKeySet(@Body keySet: EncryptedPersonalKeySet): Call<EncryptedPersonalKeySet>

    @GET("api/v1/crypto/keyset/")
    fun requestMyEncryptedKeySet(): Call<EncryptedPersonalKeySet>

    @POST("api/v1/crypto/encryption-key/")
    fun postNewEncryptedEncryptionKey(@Body key: NewEncryptedEncryptionKey): Call<EncryptedEncryptionKey>

    @GET("api/v1/crypto/encryption-key/")
    fun requestMyEncryptedEncryptionKey(): Call<EncryptedEncryptionKey>

    @GET("api/v1/crypto/team-member-keys/")
    fun requestTeamMemberPublicKeyCollection(): Call<TeamMemberPublicKeyCollection>

    /**
     * The team owner approves the member's current public key.
     */
    @POST("api/v1/crypto/team-member-keys/approve/")
    fun approveTeamMemberPublicKey(@Body key: TeamMemberPublicKey): Call<TeamMemberPublicKey>

    /**
     * The team's members and invited members, a page (of up to limit, from offset) at a time.
     */
    @GET("api/v1/teams/members/")
    suspend fun requestTeamMembersAndInvitesNew(@Query("limit") limit: Int, @Query("offset") offset: Int): Response<TeamMembersPage>

    /**
     * The shared objects the account keeps when its team trial ends, encrypted as the team shares them.
     */
    @GET("api/v1/teams/deactivate/")
    suspend fun requestUserSharedDataForDeactivate(): BulkModelFullData

    /**
     * Ends the team trial: the shared objects, re-encrypted for the personal account, become its own.
     */
    @POST("api/v1/teams/deactivate/")
    suspend fun postDeactivateTeamTrial(@Body body: DeactivateTeamRequestBody): DeactivateTeamResponse
}
