package com.server.auditor.ssh.client.keystorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.app.SharedPreferencesRepository;
import com.server.auditor.ssh.client.pincode.PinCodeStorageFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class EncryptedStorageFactoryTest {

    private KeyStore keyStore;
    private KeyValueRepository repository;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Context context = RuntimeEnvironment.getApplication();
        repository = new SharedPreferencesRepository(context.getSharedPreferences("secure", Context.MODE_PRIVATE));
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void currentSdkUsesAesAndReadsBackWhatItWrote() {
        KeyValueStorage storage = new EncryptedStorageFactory().createStorage(keyStore, repository, 35);

        assertTrue(storage instanceof AesGcmKeyStoreCipher);
        storage.write("token", utf8("secret value"));
        assertArrayEquals(utf8("secret value"), storage.read("token", new byte[0]));
        assertFalse(repository.getAll().containsValue("secret value"));

        KeyValueStorage reopened = new EncryptedStorageFactory().createStorage(keyStore, repository, 35);
        assertArrayEquals(utf8("secret value"), reopened.read("token", new byte[0]));
        reopened.delete("token");
        assertArrayEquals(utf8("none"), reopened.read("token", utf8("none")));
    }

    @Test
    public void storedSdkLevelPicksTheBackend() {
        repository.edit().putInt("encrypted_storage_api_int", 21).commit();
        KeyValueStorage legacy = new EncryptedStorageFactory().createStorage(keyStore, repository, 35);
        assertTrue(legacy instanceof RsaKeyStoreCipher);
        legacy.write("name", utf8("value"));
        assertArrayEquals(utf8("value"), legacy.read("name", new byte[0]));

        KeyValueRepository plainRepository = new SharedPreferencesRepository(
                RuntimeEnvironment.getApplication().getSharedPreferences("plain", Context.MODE_PRIVATE));
        plainRepository.edit().putInt("encrypted_storage_api_int", 0).commit();
        KeyValueStorage plain = new EncryptedStorageFactory().createStorage(keyStore, plainRepository, 35);
        assertTrue(plain instanceof PlainKeyValueStorage);
    }

    @Test
    public void fallsBackToPlainOnlyWhileTheRepositoryIsEmpty() {
        KeyValueStorage storage = new EncryptedStorageFactory().createStorage(null, repository, 35);
        assertTrue(storage instanceof PlainKeyValueStorage);
        assertEquals(0, repository.getInt("encrypted_storage_api_int", -1));

        KeyValueRepository used = new SharedPreferencesRepository(
                RuntimeEnvironment.getApplication().getSharedPreferences("used", Context.MODE_PRIVATE));
        used.edit().putInt("encrypted_storage_api_int", 35).putString("6B6579", "data").commit();
        assertThrows(StorageException.class, () -> new EncryptedStorageFactory().createStorage(null, used, 35));
        assertEquals("data", used.getString("6B6579", null));
    }

    @Test
    public void lockStorageUsesTheKeyStoreAndKeepsDataItCannotRead() {
        KeyValueStorage lockStorage = new PinCodeStorageFactory().createStorage(keyStore, repository, 35);
        assertTrue(lockStorage instanceof AesGcmKeyStoreCipher);

        KeyValueRepository plainRepository = new SharedPreferencesRepository(
                RuntimeEnvironment.getApplication().getSharedPreferences("lock", Context.MODE_PRIVATE));
        KeyValueStorage plain = new PinCodeStorageFactory().createStorage(null, plainRepository, 35);
        plain.write("pin", utf8("1234"));
        assertArrayEquals(utf8("1234"), plain.read("pin", new byte[0]));

        plainRepository.edit().putInt("applock_storage_api_int", 35).commit();
        assertThrows(StorageException.class, () -> new PinCodeStorageFactory().createStorage(null, plainRepository, 35));
    }
}
