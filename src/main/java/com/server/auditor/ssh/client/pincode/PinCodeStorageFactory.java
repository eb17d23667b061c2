/*
 * Chooses and initializes the KeyValueStorage that holds lock settings, based on an SDK level
 * recorded in the repository on first use. When a key store is present it uses an encrypted store:
 * RSA below API 23 and AES-GCM from 23 on. Without a key store it uses PlainKeyValueStorage, but
 * only while the repository is empty, and it then records level 0 so later runs stay unencrypted.
 * Any failure is reported; for an empty repository it also falls back to plain storage, and
 * otherwise it is rethrown.
 */
package com.server.auditor.ssh.client.pincode;

import com.crystalnix.terminal.utils.logging.ExceptionLogger;
import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.keystorage.AesGcmKeyStoreCipher;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;
import com.server.auditor.ssh.client.keystorage.RsaKeyStoreCipher;
import com.server.auditor.ssh.client.keystorage.StorageException;

import java.security.KeyStore;

public final class PinCodeStorageFactory {
    public static final Companion Companion = new Companion();

    /**
     * This repository entry records the SDK level the storage was first created with, and it is
     * set to 0 whenever plain storage is chosen.
     */
    private final String sdkIntKey = "applock_storage_api_int";

    public final KeyValueStorage createStorage(KeyStore keyStore, KeyValueRepository keyValueRepository, int i) {
        KeyValueStorage plainKeyValueStorage;

        // Emptiness is measured before the level is written below, so a first run still counts as
        // empty and can fall back to plain storage.
        boolean isEmpty = keyValueRepository.getAll().keySet().isEmpty();
        try {
            // The recorded level takes priority over the current one. For example, data first
            // stored at level 21 and opened later at 30 keeps using RsaKeyStoreCipher.
            int storedSdkInt = i;
            if (keyValueRepository.contains(this.sdkIntKey)) {
                storedSdkInt = keyValueRepository.getInt(this.sdkIntKey, i);
            } else {
                keyValueRepository.edit().putInt(this.sdkIntKey, i).commit();
            }
            // A recorded level above the current one is only reported, and selection goes on with
            // the recorded level.
            if (storedSdkInt > i) {
                String str = "Actual sdk version is lower than currently uses " + storedSdkInt + '/' + i + '.';
                ExceptionLogger.INSTANCE.reportException(new StorageException(str));
                ExceptionLogger.INSTANCE.log(str);
            }
            // A stored sdk level of 0 marks storage that is kept without the key store.
            if (storedSdkInt != 0) {
                if (keyStore != null) {
                    plainKeyValueStorage = storedSdkInt < 23
                            ? new RsaKeyStoreCipher(keyStore, keyValueRepository)
                            : new AesGcmKeyStoreCipher(keyStore, keyValueRepository);
                } else if (isEmpty) {
                    // Without a key store, plain storage is allowed only while the repository
                    // holds nothing, because existing entries need the key store to decrypt.
                    keyValueRepository.edit().putInt(this.sdkIntKey, 0).commit();
                    plainKeyValueStorage = new PlainKeyValueStorage(keyValueRepository);
                } else {
                    ExceptionLogger.INSTANCE.log("AndroidKeyStore is required to decrypt data (sdkInt " + storedSdkInt + ")");
                    throw new StorageException("");
                }
            } else {
                keyValueRepository.edit().putInt(this.sdkIntKey, 0).commit();
                plainKeyValueStorage = new PlainKeyValueStorage(keyValueRepository);
            }
            // Every chosen storage is initialized here, and a failure inside initialize reaches
            // the catch below like any other failure.
            plainKeyValueStorage.initialize();
            return plainKeyValueStorage;
        } catch (Throwable throwable) {
            ExceptionLogger.INSTANCE.reportException(throwable);
            // For an empty repository, any failure, including the missing key store case, ends in
            // plain storage with level 0 recorded.
            if (isEmpty) {
                keyValueRepository.edit().putInt(this.sdkIntKey, 0).commit();
                PlainKeyValueStorage fallbackStorage = new PlainKeyValueStorage(keyValueRepository);
                fallbackStorage.initialize();
                return fallbackStorage;
            }
            throw throwable;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
