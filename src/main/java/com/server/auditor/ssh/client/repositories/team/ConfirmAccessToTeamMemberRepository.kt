/*
 * Confirms a team member's access by deriving a shared key from the owner's key pair, the owner
 * secret and the member's encoded secret. It then posts that key, together with the member's
 * encrypted key, to the sync API. The key exchange runs on the caller's context, and only the
 * blocking HTTP call moves to the network dispatcher. Every outcome becomes a ConfirmAccessResult:
 * a missing client, a failed exchange or a non-success response give Unknown, and thrown
 * exceptions give Error.
 */
package com.server.auditor.ssh.client.repositories.team

import com.crystalnix.termius.libtermius.crypto.Crypto
import com.crystalnix.termius.libtermius.crypto.KeyPair
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.crypto.CryptoParams
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import java.io.IOException
import kotlinx.coroutines.withContext

class ConfirmAccessToTeamMemberRepository {

    suspend fun confirmAccessToTeamMember(
        ownerSecret: ByteArray,
        pubKey: ByteArray,
        privKey: ByteArray,
        encryptedKey: String,
        secret: String,
    ): ConfirmAccessResult {
        // Without an authenticated sync client, no key exchange or request is attempted.
        val apiClient = AppComponents.getRestApiClientFactory().getAuthSyncRestInterfaceOrNull()
            ?: return ConfirmAccessResult.Unknown

        return try {
            val ownerCrypto = Crypto.Systems.ForOwner(
                KeyPair(pubKey, privKey), ownerSecret
            )
            val sharedKey = ownerCrypto.exchangeSecret(CryptoParams.KeyEncoder.decode(secret))

            // A non-zero error code means the key exchange failed
            if (ownerCrypto.lastErrorAndDispose != 0 || sharedKey == null) {
                return ConfirmAccessResult.Unknown
            }

            // The shared key is re-encoded with the same encoder that decoded the member's secret.
            val newEncryptedEncryptionKey =
                NewEncryptedEncryptionKey(encryptedKey, CryptoParams.KeyEncoder.encode(sharedKey))

            // Retrofit's execute() blocks the thread, so it is wrapped in the network dispatcher
            // instead of running on the caller's thread.
            val response = withContext(AppComponents.getNetworkDispatcher()) {
                apiClient.postNewEncryptedEncryptionKey(newEncryptedEncryptionKey).execute()
            }

            val data = response.body()

            // A 2xx status with a null body is still treated as a failure.
            if (response.isSuccessful && data != null) {
                ConfirmAccessResult.Success
            } else {
                toErrorResult(
                    response.code()
                )
            }
        } catch (e: IOException) {
            ConfirmAccessResult.Error(
                exception = e
            )
        } catch (e: Exception) {
            ConfirmAccessResult.Error(
                exception = e
            )
        }
    }

    /**
     * Both listed codes and any other status map to Unknown.
     */
    private fun toErrorResult(statusCode: Int) = when (statusCode) {
        400, 401 -> ConfirmAccessResult.Unknown
        else -> ConfirmAccessResult.Unknown
    }

    sealed class ConfirmAccessResult {
        object Success : ConfirmAccessResult()
        object Unknown : ConfirmAccessResult()
        data class Error(
            val exception: Exception
        ) : ConfirmAccessResult()
    }
}
