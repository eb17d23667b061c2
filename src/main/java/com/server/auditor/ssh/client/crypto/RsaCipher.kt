/*
 * Encrypts and decrypts whole byte arrays with RSA under OAEP padding (SHA-256 with MGF1). It
 * encrypts with the public key from params and decrypts with the private key. A fresh Cipher is
 * built on every call, and a missing key throws IllegalStateException.
 */
package com.server.auditor.ssh.client.crypto

import javax.crypto.Cipher

/**
 * RSA-OAEP with the team's key pair, for content shared with the team.
 */
class RsaCipher(private val params: CryptoParams) : ContentCipher {

    override fun encrypt(plain: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, params.teamPublicKey ?: throw IllegalStateException("No team key"))
        return cipher.doFinal(plain)
    }

    override fun decrypt(encrypted: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        cipher.init(Cipher.DECRYPT_MODE, params.teamPrivateKey ?: throw IllegalStateException("No team key"))
        return cipher.doFinal(encrypted)
    }
}
