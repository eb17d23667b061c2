package com.server.auditor.ssh.client.app.crypto

import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Opens what the server encrypted with the sign-in's session key: AES-GCM, [12-byte IV][ciphertext
 * and tag]. status() tells how the last decrypt went: 0 when it opened, 1 when it did not.
 */
class EncryptionKeyCryptoSystem {

    private var status = 0

    fun decrypt(key: ByteArray, data: ByteArray): ByteArray = try {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, data, 0, 12))
        cipher.doFinal(data, 12, data.size - 12).also { status = 0 }
    } catch (e: GeneralSecurityException) {
        status = 1
        ByteArray(0)
    } catch (e: IllegalArgumentException) {
        status = 1
        ByteArray(0)
    }

    fun status(): Int = status
}
