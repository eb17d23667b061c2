/*
 * Stores byte values in a key-value repository, encrypted in GCM mode with a 256-bit AES key held
 * in the Android keystore. initialize must run first. It checks the platform level, makes sure the
 * keystore key exists and loads it into secretKeyEntry, which every later encrypt and decrypt
 * reads. write hex-encodes the caller's key and passes it to writeRaw, which encrypts the value,
 * prefixes the new IV through GcmPacketCodec and stores the packet as Base64 text. read reverses
 * that path and returns the caller's default when the entry is missing or anything fails.
 */
package com.server.auditor.ssh.client.keystorage

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.crypto.HexCodec
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

class AesGcmKeyStoreCipher(private val androidKeyStore: KeyStore,
                           private val keyValueRepository: KeyValueRepository) : KeyValueStorage() {

    private val transformation = "AES/GCM/NoPadding"
    private val keyAlias = "termius_secret_key_api23_v1"
    /**
     * Set only by loadSecretKeyEntry, so building a cipher before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var secretKeyEntry: KeyStore.SecretKeyEntry
    private val packetCodec = GcmPacketCodec()

    private fun createDecryptCipher(iv: ByteArray) : Cipher {
        val cipher = Cipher.getInstance(transformation)
        // The IV comes from the stored packet, and GCM decryption fails unless the IV and the tag
        // length match those used at encryption.
        val spec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKeyEntry.secretKey, spec)
        return cipher
    }

    private fun createEncryptCipher() : Cipher {
        val cipher = Cipher.getInstance(transformation)
        // No IV is supplied, so the keystore provider picks a new one for each cipher, and
        // writeRaw reads it back afterwards.
        cipher.init(Cipher.ENCRYPT_MODE, secretKeyEntry.secretKey)
        return cipher
    }

    private fun generateKey() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val generator = KeyGenerator.getInstance("AES",
                                                 androidKeyStore.provider)
        val purposes = KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        // The key is created inside the keystore under keyAlias and restricted to GCM with no
        // padding, so both cipher builders must keep the same transformation.
        val parameterSpec = with (KeyGenParameterSpec.Builder(keyAlias, purposes)) {
            setBlockModes("GCM")
            setEncryptionPaddings("NoPadding")
            setKeySize(256)
            build()
        }
        generator.init(parameterSpec)
        generator.generateKey()
    }

    // A new key is generated only while the repository holds exactly one entry.
    private fun ensureKeyExists() {
        // When the key is absent and the count is anything but one, for example three stored
        // values, StorageException is thrown instead; a newly generated key would not decrypt
        // values already stored.
        val isAndroidKeyStoreBecomeEmpty = getRepository().getAll().keys.size == 1
        val storeContainsKey = androidKeyStore.isKeyEntry(keyAlias)
        if (!storeContainsKey) {
            if (isAndroidKeyStoreBecomeEmpty) {
                generateKey()
            } else {
                throw StorageException("")
            }
        }
    }

    private fun encode(src: ByteArray) : String = Base64.encodeToString(src, Base64.NO_WRAP)

    private fun decode(src: String) : ByteArray = Base64.decode(src, Base64.NO_WRAP)

    private fun loadSecretKeyEntry() {
        secretKeyEntry = androidKeyStore.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry
        // The unused encrypt cipher is built so that an unusable key makes initialize throw,
        // rather than the first write.
        createEncryptCipher()
    }

    override fun getRepository(): KeyValueRepository = keyValueRepository

    override fun initialize() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw IllegalStateException("AES cipher in AndroidKeyStore supports only on Android M and above.")
        }
        ensureKeyExists()
        loadSecretKeyEntry()
    }

    override fun read(key: String, defaultValue: ByteArray) : ByteArray {
        // The caller's key is hex-encoded, so read, write and delete all apply the same encoding
        // to reach the same entry.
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

    /**
     * Stores under key exactly as given, without the hex encoding that write applies.
     */
    override fun writeRaw(key: String, value: ByteArray) {
        val cipher = createEncryptCipher()
        val encryptedData = cipher.doFinal(value)
        // Read after doFinal because the provider, not the caller, chooses the IV.
        val iv = cipher.iv
        val packet = packetCodec.pack(encryptedData, iv)
        val encodedPacket = encode(packet)
        getRepository().edit().putString(key, encodedPacket).apply()
    }

    fun decrypt(key: String, defaultValue: ByteArray) : ByteArray {
        // A missing or empty stored string returns defaultValue without touching the cipher.
        val encodedPacket = getRepository().getString(key, "")
        if (encodedPacket.isNullOrEmpty()) {
            return defaultValue
        }
        return try {
            val packet = decode(encodedPacket)
            val (iv, encryptedData) = packetCodec.unpack(packet)
            val cipher = createDecryptCipher(iv)
            val result = cipher.doFinal(encryptedData)
            result
        } catch (error: Throwable) {
            defaultValue
        }
    }

    fun removeEntry(key: String) {
        getRepository().edit().remove(key).apply()
    }

    // Packet layout: [iv length byte][iv][encrypted data]
    class GcmPacketCodec {
        private val formatVersion = 1

        fun pack(input: ByteArray, iv: ByteArray) : ByteArray {
            // The IV length goes in the first byte so unpack can find where the IV ends.
            val packet = byteArrayOf()
                    .plus(iv.size.toByte())
                    .plus(iv)
                    .plus(input)
            return packet
        }

        fun unpack(input: ByteArray) : Pair<ByteArray, ByteArray> {
            // For a 12-byte IV, input[0] is 12, the IV is bytes 1 to 12, and the ciphertext with
            // its tag runs from byte 13 to the end; formatVersion, which is 1, skips the length
            // byte.
            val ivLength = input[0]
            val formatVersion = this.formatVersion
            val iv = input.copyOfRange(formatVersion, formatVersion + ivLength)
            val encryptedBlock = input.copyOfRange(formatVersion + ivLength, input.size)
            return Pair(iv, encryptedBlock)
        }
    }
}
