package com.server.auditor.ssh.client.interactors.apikey

import android.util.Base64
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.applock.ApiKeyStorage
import com.server.auditor.ssh.client.keystorage.KeyValueStorage
import com.server.auditor.ssh.client.sessionkeys.SessionSecretKeyStore
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.security.GeneralSecurityException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Keeps what a sign-in brought: the API key in the secure storage, and the session's key, which
 * encrypts the synced vault, derived from the password and the account's salt (PBKDF2-SHA256), so
 * every device of the account derives the same key.
 */
class ApiKeyInteractor(
    private val keyValueStorage: KeyValueStorage,
    private val callback: Callback
) {

    interface Callback {
        fun onKeysGenerated()
        fun onKeyGenerationFail(details: String)
    }

    suspend fun storeApiKey(apiKey: ApiKey, email: String, password: ByteArray) {
        val key = ApiKey(apiKey.username ?: email, apiKey.key, apiKey.base64Salt, apiKey.base64HMacSalt)
        try {
            val secretKey = withContext(Dispatchers.Default) {
                val chars = CharArray(password.size) { password[it].toInt().toChar() }
                val spec = PBEKeySpec(chars, Base64.decode(key.base64Salt, Base64.DEFAULT), ITERATIONS, 256)
                chars.fill('\u0000')
                SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded, "AES")
                    .also { spec.clearPassword() }
            }
            ApiKeyStorage.INSTANCE.saveApiKey(keyValueStorage, key)
            SessionSecretKeyStore().storeSecretKey(secretKey)
            // The account now has a master password on this device, which a later expired session asks for.
            AppSettings.getInstance().preferences.edit().putBoolean("is_master_password_set", true).apply()
            AppSettings.getInstance().loggedInLiveData
            callback.onKeysGenerated()
        } catch (e: GeneralSecurityException) {
            callback.onKeyGenerationFail(e.message ?: e.toString())
        } catch (e: IllegalArgumentException) {
            callback.onKeyGenerationFail(e.message ?: e.toString())
        }
    }

    companion object {
        private const val ITERATIONS = 10000
    }
}
