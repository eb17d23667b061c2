package com.server.auditor.ssh.client.keymanager

/**
 * The patterns that find key material in text (terminal output, pasted or imported files). They
 * are compiled on first use and dropped by [reset].
 */
class KeyRegExManager private constructor() {

    val privateKeyPattern: Regex =
        Regex("-----BEGIN ([A-Z0-9 ]*)PRIVATE KEY-----[\\s\\S]+?-----END \\1PRIVATE KEY-----")
    val publicKeyPattern: Regex =
        Regex("(ssh-(rsa|dss|ed25519)|ecdsa-sha2-nistp(256|384|521)) [A-Za-z0-9+/=]+( [^\\r\\n]*)?")

    companion object {
        @Volatile
        private var instance: KeyRegExManager? = null

        @JvmStatic
        fun getInstance(): KeyRegExManager =
            instance ?: synchronized(this) { instance ?: KeyRegExManager().also { instance = it } }

        @JvmStatic
        fun reset() {
            synchronized(this) { instance = null }
        }
    }
}
