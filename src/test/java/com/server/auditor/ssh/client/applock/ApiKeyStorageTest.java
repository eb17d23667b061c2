/*
 * Checks that ApiKeyStorage round-trips all four ApiKey fields through a PlainKeyValueStorage over
 * the "keys" shared preferences. It also checks that saving null clears the key, and that a key
 * missing one of its stored entries loads as null.
 */
package com.server.auditor.ssh.client.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.server.auditor.ssh.client.app.SharedPreferencesRepository;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;
import com.server.auditor.ssh.client.keystorage.PlainKeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiKeyStorageTest {

    private KeyValueStorage storage;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Built before each test; Robolectric gives each test a fresh application, so no stored
        // key carries over.
        storage = new PlainKeyValueStorage(new SharedPreferencesRepository(context.getSharedPreferences("keys", Context.MODE_PRIVATE)));
    }

    @Test
    public void savedKeyLoadsBackAndNullClearsIt() {
        ApiKeyStorage.INSTANCE.saveApiKey(storage, new ApiKey("user@example.com", "key-1", "c2FsdA==", "aG1hYw=="));

        ApiKey loaded = ApiKeyStorage.INSTANCE.loadApiKey(storage);
        assertEquals("user@example.com", loaded.getUsername());
        assertEquals("key-1", loaded.getKey());
        assertEquals("c2FsdA==", loaded.getBase64Salt());
        assertEquals("aG1hYw==", loaded.getBase64HMacSalt());

        ApiKeyStorage.INSTANCE.saveApiKey(storage, null);
        // Saving null removes what the earlier save wrote, so the load finds no key.
        assertNull(ApiKeyStorage.INSTANCE.loadApiKey(storage));
    }

    @Test
    public void partlyStoredKeyLoadsAsNull() {
        ApiKeyStorage.INSTANCE.saveApiKey(storage, new ApiKey("user@example.com", "key-1", "c2FsdA==", "aG1hYw=="));
        // Deletes one of the entries saveApiKey wrote and leaves the rest, so the load sees a key
        // only partly present.
        storage.delete("6170695F73616C74");

        assertNull(ApiKeyStorage.INSTANCE.loadApiKey(storage));
    }
}
