package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.keystorage.AesGcmKeyStoreCipher;
import com.server.auditor.ssh.client.sync.settings.IdentitiesSyncSettings;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.coroutines.EmptyCoroutineContext;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void coldStartAnswersDefaults() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TermiusApplication);
        AppSettings settings = AppSettings.getInstance();

        assertTrue(settings.getKeyValueStorage() instanceof AesGcmKeyStoreCipher);
        assertFalse(settings.isLoggedIn());
        assertNull(settings.getApiKey());
        assertFalse(settings.isProfileActive());
        assertFalse(settings.isSecureScreenEnabled());
        assertEquals(0, settings.getThemeId());
        // the lock settings were moved into the secure storage, where the lock is off
        assertFalse(TermiusApplication.isLockTimerEnabled());
    }

    @Test
    public void signInStateRoundTrips() {
        AppSettings settings = AppSettings.getInstance();
        ApiKeyStorage.INSTANCE.saveApiKey(settings.getKeyValueStorage(), new ApiKey("user@example.com", "key", "salt", "hmac"));
        settings.getPreferences().edit().putBoolean("is_profile_active", true).commit();

        assertTrue(settings.isLoggedIn());
        assertTrue(settings.isUserLoggedIn());
        assertEquals("user@example.com", settings.getApiKey().getUsername());
        assertTrue(settings.isProfileActive());
        assertTrue(settings.isSyncEnabled());

        ApiKeyStorage.INSTANCE.saveApiKey(settings.getKeyValueStorage(), null);
        assertFalse(settings.isLoggedIn());
    }

    @Test
    public void identitySyncSettingIsStoredUnderItsResourceKey() {
        KeyValueRepository repository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        new IdentitiesSyncSettings(repository).setSyncIdentitiesEnabled(true, new kotlin.coroutines.Continuation<kotlin.Unit>() {
            @Override
            public kotlin.coroutines.CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        });

        assertTrue(repository.getBoolean("sync_identities", false));
    }
}
