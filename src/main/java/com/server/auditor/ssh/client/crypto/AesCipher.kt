/*
 * Encrypts and decrypts bytes with AES-GCM under the session key that CryptoParams reads on each
 * call, putting a fresh random 12-byte IV in front of each ciphertext for decrypt to read back.
 */
package com.server.auditor.ssh.client.crypto

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

/**
 * AES-GCM with the session's secret key; the output is [12-byte IV][ciphertext and tag].
 */
class AesCipher(private val params: CryptoParams) : ContentCipher {

    private fun key() = params.secretKey ?: throw IllegalStateException("No session key")

    override fun encrypt(plain: ByteArray): ByteArray {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(128, iv))
        // Five plain bytes give 12 IV bytes, 5 ciphertext bytes and a 16-byte tag, 33 bytes in
        // all.
        return iv + cipher.doFinal(plain)
    }

    override fun decrypt(encrypted: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, encrypted, 0, 12))
        return cipher.doFinal(encrypted, 12, encrypted.size - 12)
    }
}
