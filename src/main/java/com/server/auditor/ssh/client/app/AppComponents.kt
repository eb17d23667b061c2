package com.server.auditor.ssh.client.app

import com.google.gson.Gson
import com.server.auditor.ssh.client.analytics.auth.AuthApiClient
import com.server.auditor.ssh.client.feedback.rateus.RateUsInteractor
import com.server.auditor.ssh.client.keystorage.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The app's shared services that are not database or sync adapters.
 */
class AppComponents {

    /** The cloud service's sign-in calls, at the base address of the moment. */
    fun getApiClient(): AuthApiClient = RetrofitHelper.getRetrofit().create(AuthApiClient::class.java)

    /** Where the API key is kept. */
    fun getTokenStorage(): KeyValueStorage = AppSettings.getInstance().keyValueStorage

    /** Holds this device's token. */
    fun getDeviceStorage(): AppDependencies = AppDependencies.getInstance()

    companion object {
        @JvmStatic
        val instance = AppComponents()

        /** Where the app's file and network work runs. */
        val ioDispatcher: CoroutineDispatcher
            get() = Dispatchers.IO

        val gson: Gson
            get() = AppRegistry.INSTANCE.serializer

        fun getRateUsInteractor(): RateUsInteractor =
            RateUsInteractor(AppSettings.getInstance().preferences, AnalyticsTracker.getInstance())
    }
}
