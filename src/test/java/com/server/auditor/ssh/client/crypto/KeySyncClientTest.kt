/*
 * Starts a local CloudServer with one account per test and checks how KeySyncClient fails with a
 * wrong API key. The suspending requestBulkAccount, run through runBlocking, throws
 * UnauthorizedException, and requestTeamMemberPublicKeys throws IllegalStateException.
 */
package com.server.auditor.ssh.client.crypto

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.CloudServer

@RunWith(RobolectricTestRunner::class)
class KeySyncClientTest {

    private lateinit var server: CloudServer
    private lateinit var client: KeySyncClient

    @Before
    fun setUp() {
        server = CloudServer().start()
        // The base URL property points the client's requests at the local server; it is set before
        // the client is created.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, server.baseUrl())
        val account = server.createAccount("user@example.com")
        client = KeySyncClient().apply { apiKey = ApiKey(account.username, account.apiKey, "salt", "hmac") }
    }

    @After
    fun tearDown() {
        // Stops the server after each test so the next one starts its own.
        server.stop()
    }

    @Test
    fun unauthorizedBulkAccountThrowsItsOwnException() {
        client.apiKey = ApiKey("user@example.com", "wrong", "salt", "hmac")

        assertThrows(UnauthorizedException::class.java) { runBlocking { client.requestBulkAccount() } }
        assertThrows(IllegalStateException::class.java) { client.requestTeamMemberPublicKeys() }
    }
}
