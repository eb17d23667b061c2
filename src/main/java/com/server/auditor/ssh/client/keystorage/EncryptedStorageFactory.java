/*
 * Chooses and initialises the KeyValueStorage for a repository, based on the SDK level recorded in
 * it on first use. A recorded level of 0, or an empty repository without a key store, gives plain
 * Base64 storage. A level below 23 gives the RSA key-store cipher, and any higher level gives
 * AES-GCM. If setup fails while the repository is empty, it falls back to plain storage and
 * records 0; with existing data, the failure is rethrown.
 */
package com.server.auditor.ssh.client.keystorage;

import com.crystalnix.terminal.utils.logging.ExceptionLogger;
import com.server.auditor.ssh.client.app.KeyValueRepository;

import java.security.KeyStore;

public final class EncryptedStorageFactory {
    public static final Companion Companion = new Companion();

    /**
     * Repository key holding the recorded SDK level, where 0 marks plain storage.
     */
    private final String sdkVersionKey;

    public EncryptedStorageFactory() {
        sdkVersionKey = "encrypted_storage_api_int";
    }

    public final KeyValueStorage createStorage(KeyStore androidKeyStore, KeyValueRepository keyValueRepository, int sdkInt) {
        KeyValueStorage storage;
        // Measured before the SDK entry is written below, so a fresh repository still counts as
        // empty.
        boolean isRepositoryEmpty = keyValueRepository.getAll().keySet().isEmpty();

        try {
            // The SDK level recorded on first use decides which storage reads the existing data
            int storedSdkInt;
            if (!keyValueRepository.contains(sdkVersionKey)) {
                // commit() writes synchronously, so the recorded level is on disk before any
                // cipher is built.
                keyValueRepository.edit().putInt(sdkVersionKey, sdkInt).commit();
                storedSdkInt = sdkInt;
            } else {
                storedSdkInt = keyValueRepository.getInt(sdkVersionKey, sdkInt);
            }

            // The recorded level wins over the current one. For example, stored 28 with current 26
            // logs this line and still uses AES-GCM.
            if (storedSdkInt > sdkInt) {
                ExceptionLogger.INSTANCE.log("Actual sdk version is lower than currently uses " + storedSdkInt + '/' + sdkInt + '.');
            }

            KeyValueStorage cipher;
            if (storedSdkInt == 0) {
                keyValueRepository.edit().putInt(sdkVersionKey, 0).commit();
                cipher = new PlainKeyValueStorage(keyValueRepository);
            } else if (androidKeyStore == null) {
                if (!isRepositoryEmpty) {
                    ExceptionLogger.INSTANCE.log("AndroidKeyStore is required to decrypt data (sdkInt " + storedSdkInt + ')');
                    // Existing data cannot be read without the key store, and because the
                    // repository is not empty the catch below rethrows this.
                    throw new StorageException("");
                }

                keyValueRepository.edit().putInt(sdkVersionKey, 0).commit();
                cipher = new PlainKeyValueStorage(keyValueRepository);
            } else if (storedSdkInt < 23) {
                cipher = new RsaKeyStoreCipher(androidKeyStore, keyValueRepository);
            } else {
                cipher = new AesGcmKeyStoreCipher(androidKeyStore, keyValueRepository);
            }

            storage = cipher;
            storage.initialize();
        } catch (Throwable e) {
            ExceptionLogger.INSTANCE.logException(e);
            if (!isRepositoryEmpty) {
                throw e;
            }

            keyValueRepository.edit().putInt(sdkVersionKey, 0).commit();
            storage = new PlainKeyValueStorage(keyValueRepository);
            storage.initialize();
        }

        return storage;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
