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
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import java.util.concurrent.Executors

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
        fun getRestApiClientFactory(): RestApiClientFactory = RestApiClientFactory { AppSettings.getInstance().apiKey }

        @JvmStatic
        fun getNetworkDispatcher(): CoroutineDispatcher = Dispatchers.IO

        /** Where the app's file and network work runs. */
        val ioDispatcher: CoroutineDispatcher
            get() = Dispatchers.IO

        val gson: Gson
            get() = AppRegistry.INSTANCE.serializer

        /** Where the cloud's answers are awaited: a pool of background threads. */
        private val network: ExecutorCoroutineDispatcher by lazy {
            Executors.newCachedThreadPool { runnable -> Thread(runnable, "network").apply { isDaemon = true } }
                .asCoroutineDispatcher()
        }

        fun dispatcher(): ExecutorCoroutineDispatcher = network

        /** The cloud's REST interfaces for the signed-in account. */
        fun localDatabase(): RestApiClientFactory = RestApiClientFactory { AppSettings.getInstance().apiKey }

        fun gson(): Gson = gson

        fun getSyncManager(): SyncServiceHelper = AppDependencies.getInstance().syncServiceHelper

        fun getBillingManager(): PaidState = PaidState

        fun getAnalytics(): AnalyticsTracker = AnalyticsTracker.getInstance()

        fun getRateUsInteractor(): RateUsInteractor =
            RateUsInteractor(AppSettings.getInstance().preferences, AnalyticsTracker.getInstance())
    }

    /**
     * The account's paid state the app keeps: cleared while the plan changes hands, until the
     * cloud's answer sets it again.
     */
    object PaidState {
        fun clear() {
            AppSettings.getInstance().preferences.edit().remove("plan_type").remove("pro_mode")
                .putBoolean("is_profile_active", false).apply()
            AppSettings.getInstance().profileActiveLiveData
        }
    }
}
