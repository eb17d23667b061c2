/*
 * Stores byte values in a key-value repository, each encrypted with a 3072-bit RSA key pair kept
 * in the Android keystore. initialize makes sure the pair exists, generating it through
 * KeyPairGeneratorSpec when needed, and loads keyEntry, which both cipher builders read. write
 * hex-encodes the caller's key and passes it to writeRaw, which encrypts with the certificate's
 * public key and stores Base64 text. read decrypts with the private key and returns the caller's
 * default when the entry is missing or anything fails.
 */
package com.server.auditor.ssh.client.keystorage

import android.security.KeyPairGeneratorSpec
import android.util.Base64
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.crypto.HexCodec
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.GregorianCalendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

class RsaKeyStoreCipher(private val androidKeyStore: KeyStore,
                        private val keyValueRepository: KeyValueRepository) : KeyValueStorage() {

    private val transformation = "RSA/ECB/PKCS1Padding"
    private val keyAlias = "termius_secret_key_pair_api21_v1"
    /**
     * Set by loadKeyEntry during initialize. It holds the private key used for decryption and the
     * certificate whose public key encrypts.
     */
    private lateinit var keyEntry: KeyStore.PrivateKeyEntry

    private fun createDecryptCipher() : Cipher {
        val cipher = Cipher.getInstance(transformation)
        val privateKey = keyEntry.privateKey
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        return cipher
    }

    private fun createEncryptCipher() : Cipher {
        val cipher = Cipher.getInstance(transformation)
        val publicKey = keyEntry.certificate.publicKey
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return cipher
    }

    private fun generateKeyPair() {
        val generator = KeyPairGenerator.getInstance("RSA",
                                                     androidKeyStore.provider)
        // The generated certificate is valid from generation time until 20 years later.
        val start = GregorianCalendar()
        val end = GregorianCalendar()
        end.add(GregorianCalendar.YEAR, 20)
        // KeyPairGeneratorSpec.Builder requires a Context, so the application context is used.
        val parameterSpec = KeyPairGeneratorSpec.Builder(TermiusApplication.getTermiusAppContext())
                .setAlias(keyAlias)
                .setSubject(X500Principal("CN=$keyAlias"))
                .setKeySize(3072)
                .setStartDate(start.time)
                .setEndDate(end.time)
                .setSerialNumber(BigInteger.valueOf(1337))
                .build()
        generator.initialize(parameterSpec)
        // The pair is saved in the keystore under keyAlias. The returned pair is not kept because
        // loadKeyEntry reads it back by alias.
        generator.genKeyPair()
    }

    // A new key pair is generated only while the repository holds exactly one entry.
    private fun ensureKeyExists() {
        // When the pair is absent and the count is anything but one, for example three stored
        // values, StorageException is thrown; a new pair could not decrypt values already stored.
        val isAndroidKeyStoreBecomeEmpty = getRepository().getAll().keys.size == 1
        val storeContainsKey = androidKeyStore.isKeyEntry(keyAlias)
        if (!storeContainsKey) {
            if (isAndroidKeyStoreBecomeEmpty) {
                generateKeyPair()
            } else {
                throw StorageException("")
            }
        }
    }

    private fun encode(src: ByteArray) : String = Base64.encodeToString(src, Base64.NO_WRAP)

    private fun decode(src: String) : ByteArray = Base64.decode(src, Base64.NO_WRAP)

    private fun loadKeyEntry() {
        keyEntry = androidKeyStore.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry
        // The unused encrypt cipher makes an unusable key or certificate throw during initialize,
        // rather than on the first write.
        createEncryptCipher()
    }

    override fun getRepository(): KeyValueRepository = keyValueRepository

    override fun initialize() {
        // ensureKeyExists runs only when the alias is missing. If it throws, loadKeyEntry never
        // runs and keyEntry stays unset.
        if (!androidKeyStore.isKeyEntry(keyAlias)) {
            ensureKeyExists()
        }
        loadKeyEntry()
    }

    override fun read(key: String, defaultValue: ByteArray): ByteArray {
        val prefixedKey = HexCodec.toHex(key)
        return decrypt(prefixedKey, defaultValue)
    }

    override fun delete(key: String) {
        val prefixedKey = HexCodec.toHex(key)
        removeEntry(prefixedKey)
    }

    override fun write(key: String, value: ByteArray) {
        val prefixedKey = HexCodec.toHex(key)
        writeRaw(prefixedKey, value)
    }

    override fun writeRaw(key: String, value: ByteArray) {
        val cipher = createEncryptCipher()
        // With PKCS#1 v1.5 padding and a 3072-bit key, one call takes at most 384 - 11 = 373
        // bytes, so a longer value makes doFinal throw and nothing is stored.
        val encryptedBytes = cipher.doFinal(value)
        val encodedBytes = encode(encryptedBytes)
        getRepository().edit().putString(key, encodedBytes).apply()
    }

    fun decrypt(key: String, defaultValue: ByteArray) : ByteArray {
        // A missing or empty stored string returns defaultValue without building a cipher.
        val encryptedData = getRepository().getString(key, "")
        if (encryptedData.isNullOrEmpty()) {
            return defaultValue
        }
        return try {
            val cipher = createDecryptCipher()
            val decodedBytes = decode(encryptedData)
            val result = cipher.doFinal(decodedBytes)
            result
        } catch (error: Throwable) {
            defaultValue
        }
    }

    fun removeEntry(key: String) {
        getRepository().edit().remove(key).apply()
    }
}
