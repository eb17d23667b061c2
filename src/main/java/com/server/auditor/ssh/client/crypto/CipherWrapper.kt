package com.server.auditor.ssh.client.crypto

import android.util.Base64

/**
 * Encrypts or decrypts the text content of synced objects. While disabled it passes the text
 * through unchanged; enabled, the encrypted form is Base64 text.
 */
class CipherWrapper(private val cipher: ContentCipher, private val enabled: Boolean) {

    fun encrypt(content: String): String {
        if (!enabled) {
            return content
        }
        return Base64.encodeToString(cipher.encrypt(content.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun decrypt(content: String): String {
        if (!enabled) {
            return content
        }
        return String(cipher.decrypt(Base64.decode(content, Base64.NO_WRAP)), Charsets.UTF_8)
    }
}

interface ContentCipher {
    fun encrypt(plain: ByteArray): ByteArray

    fun decrypt(encrypted: ByteArray): ByteArray
}
