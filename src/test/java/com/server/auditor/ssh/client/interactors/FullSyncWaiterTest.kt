package com.server.auditor.ssh.client.interactors

import android.os.Looper
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.applock.ApiKeyStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServer
import standin.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class FullSyncWaiterTest {

    private lateinit var server: CloudServer

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        server = CloudServer().start()
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun syncAnsweredByTheServerIsSuccess() {
        signIn()
        assertSame(FullSyncWaiter.SyncResult.Success.instance, awaitFullSync())
    }

    @Test
    fun unreachableServerIsFailure() {
        signIn()
        server.stop()
        assertSame(FullSyncWaiter.SyncResult.Failure.instance, awaitFullSync())
    }

    @Test
    fun syncNotSentWhileSignedOutIsSkipped() {
        assertSame(FullSyncWaiter.SyncResult.Skipped.instance, awaitFullSync())
    }

    private fun signIn() {
        val account = server.createAccount("user@example.com")
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().keyValueStorage,
            ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt))
    }

    /**
     * Awaits on the main thread, which the sync reports to, running its looper meanwhile.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun awaitFullSync(): Any? {
        val waiter = FullSyncWaiter(AppDependencies.getInstance().syncServiceHelper)
        var result: Any? = null
        GlobalScope.launch(Dispatchers.Unconfined) {
            result = waiter.awaitFullSync()
        }
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result
    }
}
