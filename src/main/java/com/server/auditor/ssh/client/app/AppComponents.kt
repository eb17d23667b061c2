package com.server.auditor.ssh.client.app

import com.google.gson.Gson
import com.server.auditor.ssh.client.analytics.auth.AuthApiClient
import com.server.auditor.ssh.client.analytics.NotificationsRepository
import com.server.auditor.ssh.client.feedback.rateus.RateUsInteractor
import com.server.auditor.ssh.client.navigation.NotificationForceActionInteractor
import com.server.auditor.ssh.client.navigation.NotificationsInteractor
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

    private var notificationsApplication: Any? = null
    private var notificationsInteractor: NotificationsInteractor? = null
    private var notificationForceActionInteractor: NotificationForceActionInteractor? = null

    /** The in-app messages, one holder for each Application. */
    @Synchronized
    fun getNotificationsInteractor(): NotificationsInteractor {
        newApplication()
        return notificationsInteractor ?: NotificationsInteractor(NotificationsRepository()).also { notificationsInteractor = it }
    }

    @Synchronized
    fun getNotificationForceActionInteractor(): NotificationForceActionInteractor {
        newApplication()
        return notificationForceActionInteractor
            ?: NotificationForceActionInteractor(NotificationsRepository()).also { notificationForceActionInteractor = it }
    }

    private fun newApplication() {
        if (notificationsApplication !== TermiusApplication.getAppContext()) {
            notificationsApplication = TermiusApplication.getAppContext()
            notificationsInteractor = null
            notificationForceActionInteractor = null
        }
    }

    companion object {
        @JvmStatic
        val instance = AppComponents()

        @JvmField
        val components = instance

        /** The cloud service's REST API with the stored API key. */
        @JvmStatic
        fun getRestApiClientFactory(): LocalDatabase = LocalDatabase { AppSettings.getInstance().apiKey }

        @JvmStatic
        fun getNetworkDispatcher(): CoroutineDispatcher = Dispatchers.IO

        /** Where the app's file and network work runs. */
        val ioDispatcher: CoroutineDispatcher
            get() = Dispatchers.IO

        val gson: Gson
            get() = AppRegistry.INSTANCE.serializer

        fun getRateUsInteractor(): RateUsInteractor =
            RateUsInteractor(AppSettings.getInstance().preferences, AnalyticsTracker.getInstance())
    }
}
