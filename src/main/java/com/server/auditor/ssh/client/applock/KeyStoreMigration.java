/*
 * Contract for one migration step that is given the key store, the encrypted storage and the main
 * repository to move values between.
 */
package com.server.auditor.ssh.client.applock;

import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

import java.security.KeyStore;

public interface KeyStoreMigration {
    void migrate(KeyStore keyStore, KeyValueStorage encryptedKeyValueStorage, KeyValueRepository mainKeyValueRepository);
}
