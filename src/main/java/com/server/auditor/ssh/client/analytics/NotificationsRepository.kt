package com.server.auditor.ssh.client.analytics

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.navigation.InAppMessage
import com.server.auditor.ssh.client.recycler.NotificationItem
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import java.io.IOException

/**
 * The account's in-app messages on the cloud service, signed in with the stored API key.
 */
class NotificationsRepository {

    /**
     * What the notifications list shows: loading, or the rows loaded.
     */
    sealed class NotificationsState {
        object Loading : NotificationsState()
        data class Loaded(val items: List<NotificationItem>) : NotificationsState()
    }

    class MessageCollection(@SerializedName("objects") val objects: List<InAppMessage>?)

    class SurveyAnswer(@SerializedName("answer") val answer: Int)

    interface Service {
        @GET("api/v1/notifications/in-app/")
        fun getMessages(): Call<MessageCollection>

        @POST("api/v1/notifications/in-app/{id}/handled/")
        fun markHandled(@Path("id") id: Int): Call<Void>

        @POST("api/v1/notifications/in-app/{id}/survey/")
        fun sendSurveyAnswer(@Path("id") id: Int, @Body answer: SurveyAnswer): Call<Void>
    }

    /**
     * The response, or null when no one is signed in or the service cannot be reached.
     */
    private suspend fun <T> call(request: (Service) -> Call<T>): Response<T>? = withContext(Dispatchers.IO) {
        val apiKey = AppSettings.getInstance().apiKey ?: return@withContext null
        try {
            request(RetrofitHelper.getAuthRetrofit(apiKey).create(Service::class.java)).execute()
        } catch (e: IOException) {
            null
        }
    }

    /** Null when the messages could not be fetched. */
    suspend fun fetchMessages(): List<InAppMessage>? =
        call { it.getMessages() }?.takeIf { it.isSuccessful }?.let { it.body()?.objects.orEmpty() }

    suspend fun markHandled(id: Int): Boolean = call { it.markHandled(id) }?.isSuccessful == true

    /** The emoji picked in a survey, from 0 (worst) to 4 (happy). */
    suspend fun sendSurveyAnswer(id: Int, answer: Int): Boolean =
        call { it.sendSurveyAnswer(id, SurveyAnswer(answer)) }?.isSuccessful == true
}
