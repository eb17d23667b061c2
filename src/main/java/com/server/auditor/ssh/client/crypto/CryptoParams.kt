package com.server.auditor.ssh.client.crypto

import android.util.Base64
import com.server.auditor.ssh.client.app.AppSettings
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.SecretKey

/**
 * The keys the ciphers use, read when a cipher needs them: the session's secret key (AES) and
 * the team's key pair (RSA, Base64 DER in the secure storage as the account's key set brings it,
 * the private key encrypted with the session's key).
 */
class CryptoParams {

    val secretKey: SecretKey?
        get() = AppSettings.getInstance().secretKey

    val teamPublicKey: PublicKey?
        get() = readKey("7465616D5F6F776E65725F7075626C69635F6B6579") { KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(it)) }

    val teamPrivateKey: PrivateKey?
        get() = readKey("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579") {
            KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(AesCipher(this).decrypt(it)))
        }

    private fun <T> readKey(key: String, parse: (ByteArray) -> T): T? {
        val stored = AppSettings.getInstance().keyValueStorage.read(key, ByteArray(0))
        return if (stored.isEmpty()) null else parse(decode(String(stored, Charsets.UTF_8)))
    }

    /**
     * Keys travel as Base64 text without line breaks.
     */
    object KeyEncoder {
        @JvmStatic
        fun encode(key: ByteArray): String = Base64.encodeToString(key, Base64.NO_WRAP)

        @JvmStatic
        fun decode(key: String): ByteArray = Base64.decode(key, Base64.NO_WRAP)
    }

    companion object {
        fun decode(value: String): ByteArray = KeyEncoder.decode(value)
    }
}
