/*
 * Holds the app's settings across two stores: plain flags and values in the key-value preferences,
 * and secrets in the storage's key-value storage, from which the API key is loaded on every call.
 * Most getters read one preference key with a default, and many are aliases that return the same
 * preferences, flag or live data. Login and profile live data are refreshed from storage when
 * asked for and posted only on change, while sync progress starts from the stored flag.
 */
package com.server.auditor.ssh.client.app;


import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import javax.crypto.SecretKey;

/**
 * The app's settings: plain ones in the main preferences, secrets (the API key among them) in the
 * encrypted storage. Where the screens read one setting under several names, every name reads the
 * same value.
 */
public class AppSettings {

    /**
     * Keys shared by several getters, so that every alias reads the same entry.
     */
    private static final String PROFILE_ACTIVE = "is_profile_active";
    private static final String SYNC_IN_PROGRESS = "sync_in_progress";
    private static final String THEME_ID = "theme_id";
    private static final String SECURE_SCREEN = "secure_screen";

    /**
     * This flag is static, so it is process-wide and does not depend on which settings instance is
     * in use.
     */
    private static boolean themeChanged;

    private final KeyValueRepository preferences;

    private final TermiusStorage storage;

    /**
     * It has no value until getLoggedInLiveData posts the current login state or setLoggedIn posts
     * what a caller reports.
     */
    private final MutableLiveData<Boolean> loggedIn = new MutableLiveData<>();

    private final MutableLiveData<Boolean> profileActive = new MutableLiveData<>();

    /**
     * It is seeded once at construction from the stored sync flag, so a flag left set in storage
     * shows as syncing until a new value is set on this live data.
     */
    private final MutableLiveData<Boolean> syncInProgress;

    private final MutableLiveData<String> networkStatus = new MutableLiveData<>();

    /**
     * It starts empty, and setBulkAccountResult fills it.
     */
    private final MutableLiveData<String> bulkAccountResult = new MutableLiveData<>("");

    private final MutableLiveData<Boolean> appRestart = new MutableLiveData<>(false);

    /**
     * The key is held only in memory and never stored, so it is null again in a new process.
     */
    private SecretKey secretKey;

    /**
     * Instances are package-private; callers reach the one the application holds through
     * getInstance.
     */
    AppSettings(KeyValueRepository preferences, TermiusStorage storage) {
        this.preferences = preferences;
        this.storage = storage;
        syncInProgress = new MutableLiveData<>(preferences.getBoolean(SYNC_IN_PROGRESS, false));
    }

    public static AppSettings getInstance() {
        // Works only once the application object exists, and every call returns what the
        // application holds.
        return TermiusApplication.getInstance().getAppSettings();
    }

    public static boolean isThemeChanged() {
        return themeChanged;
    }

    public static void setThemeChanged(boolean changed) {
        themeChanged = changed;
    }

    // The main preferences, under each name the screens use.

    public KeyValueRepository preferences() {
        return preferences;
    }

    public KeyValueRepository getPreferences() {
        return preferences;
    }

    public KeyValueRepository getSharedPreferences() {
        return preferences;
    }

    public KeyValueRepository getKeyValueRepository() {
        return preferences;
    }

    public KeyValueRepository getInsensitiveKeyValueRepository() {
        return preferences;
    }

    // The encrypted storage.

    public KeyValueStorage getKeyValueStorage() {
        return storage.getKeyValueStorage();
    }

    public KeyValueStorage getSecureStorage() {
        return storage.getKeyValueStorage();
    }

    public ApiKey getApiKey() {
        // The key is read from storage on each call rather than cached, so a key saved or removed
        // elsewhere shows at the next call.
        return ApiKeyStorage.INSTANCE.loadApiKey(getKeyValueStorage());
    }

    public void setSecretKey(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * The session's secret key, which encrypts synced content; null until sign-in derives it.
     */
    public SecretKey getSecretKey() {
        return secretKey;
    }

    // Account state.

    /**
     * Logged in while a whole API key is stored.
     */
    public boolean isLoggedIn() {
        return getApiKey() != null;
    }

    public boolean isUserLoggedIn() {
        return isLoggedIn();
    }

    public LiveData<Boolean> getLoggedInLiveData() {
        // Posts only when the state differs from the held value. postValue delivers later on the
        // main thread, so reading getValue right after may still give the old state.
        update(loggedIn, isLoggedIn());
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        update(this.loggedIn, loggedIn);
    }

    public boolean isProfileActive() {
        return preferences.getBoolean(PROFILE_ACTIVE, false);
    }

    public LiveData<Boolean> getProfileActiveLiveData() {
        // Re-reads the stored flag on each request and posts it only if it changed.
        update(profileActive, isProfileActive());
        return profileActive;
    }

    public boolean isSyncEnabled() {
        // Both must hold; for example, a signed-in account whose profile flag is false has sync
        // off.
        return isLoggedIn() && isProfileActive();
    }

    public LiveData<Boolean> getSyncEnabledData() {
        // Returns a fresh live data on each call that never changes afterwards, so observers see
        // only the state at the moment of the call.
        return new MutableLiveData<>(isSyncEnabled());
    }

    public boolean isMasterPasswordSet() {
        return preferences.getBoolean("is_master_password_set", false);
    }

    public boolean isSessionExpired() {
        return preferences.getBoolean("session_expired", false);
    }

    public void markSessionExpired() {
        preferences.edit().putBoolean("session_expired", true).apply();
    }

    public boolean isAccountLocked() {
        return preferences.getBoolean("account_locked", false);
    }

    public boolean isNewCryptoMigrationEnabled() {
        return preferences.getBoolean("new_crypto_migration_enabled", false);
    }

    public boolean isNewCryptoMigrationCompleted() {
        return preferences.getBoolean("new_crypto_migration_completed", false);
    }

    public void setNewCryptoMigrationCompleted(boolean completed) {
        preferences.edit().putBoolean("new_crypto_migration_completed", completed).apply();
    }

    /**
     * The vault's content is encrypted on this device: the account's key set arrived (as for the
     * team's key).
     */
    public boolean isLocalCryptoEnabled() {
        return isRsaEnabled();
    }

    public boolean isRsaEnabled() {
        return preferences.getBoolean("rsa_enabled", false);
    }

    public boolean isV5() {
        return preferences.getBoolean("crypto_v5", false);
    }

    public boolean isTeamOwner() {
        return preferences.getBoolean("key_is_team_owner", false);
    }

    public boolean hasSharedAccess() {
        return preferences.getBoolean("has_shared_access", false);
    }

    public boolean isTeamCapabilitiesAvailable() {
        return preferences.getBoolean("team_capabilities_available", false);
    }

    public boolean isShowShareCapabilities() {
        return preferences.getBoolean("show_share_capabilities", false);
    }

    public String getAccountType() {
        // Returns an empty string, not null, when no type is stored.
        return preferences.getString("account_type", "");
    }

    public void setAccountType(String accountType) {
        preferences.edit().putString("account_type", accountType).apply();
    }

    public void setPlanType(String planType) {
        preferences.edit().putString("plan_type", planType).apply();
    }

    public void setProMode(Boolean proMode) {
        // A null argument stores false.
        preferences.edit().putBoolean("pro_mode", Boolean.TRUE.equals(proMode)).apply();
    }

    public long getUserId() {
        // Returns 0 when no id is stored.
        return preferences.getLong("user_id", 0L);
    }

    public boolean isEmailVerified() {
        return preferences.getBoolean("is_verified", false);
    }

    /**
     * Signed in with single sign-on: the account has a passphrase rather than a password.
     */
    public boolean isSsoConnected() {
        return preferences.getBoolean("sso_connected", false);
    }

    /**
     * The password (or passphrase) of a signed-in account can be changed, and its data reloaded.
     */
    public boolean isPasswordChangeAvailable() {
        return isLoggedIn();
    }

    /**
     * The account response named an expired screen to show.
     */
    public boolean isSubscriptionExpired() {
        // Only a non-empty stored value counts, and the null check covers a null coming back
        // despite the default.
        String expiredScreenType = preferences.getString("expired_screen_type", "");
        return expiredScreenType != null && !expiredScreenType.isEmpty();
    }

    public boolean hasUnsyncedData() {
        return preferences.getBoolean("has_unsynced_data", false);
    }

    // Sync and network state.

    public MutableLiveData<Boolean> getSyncInProgressLiveData() {
        return syncInProgress;
    }

    public MutableLiveData<Boolean> getSyncInProgress() {
        return syncInProgress;
    }

    public MutableLiveData<Boolean> isSyncingLiveData() {
        return syncInProgress;
    }

    public LiveData<Boolean> getSyncState() {
        return syncInProgress;
    }

    public LiveData<Boolean> getLoginStatus() {
        return syncInProgress;
    }

    public MutableLiveData<String> getNetworkStatusLiveData() {
        return networkStatus;
    }

    public void setNetworkConnected(boolean connected) {
        // Stored as "online" or "offline"; postValue lets any thread report the connection.
        networkStatus.postValue(connected ? "online" : "offline");
    }

    public LiveData<String> getBulkAccountResult() {
        return bulkAccountResult;
    }

    /**
     * The outcome of the last account profile fetch: "processing", "success", "failed" or "offline".
     */
    public void setBulkAccountResult(String result) {
        // On the main thread, setValue updates at once, so a read right after sees the result. On
        // other threads, postValue hands the value to the main thread, and if several are posted
        // before delivery, only the last is kept.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            bulkAccountResult.setValue(result);
        } else {
            bulkAccountResult.postValue(result);
        }
    }

    public LiveData<Boolean> getAppRestartLiveData() {
        return appRestart;
    }

    public boolean shouldResetIntent() {
        return preferences.getBoolean("reset_intent", false);
    }

    public void clearResetIntentFlag() {
        // Removing the key makes shouldResetIntent fall back to false.
        preferences.edit().remove("reset_intent").apply();
    }

    public void setHistoryCount(int count) {
        preferences.edit().putInt("history_count", count).apply();
    }

    // Look and feel: one theme value under every name.

    public int getThemeId() {
        // Returns 0 when unset; the base screen treats 1 as dark and any other value as light.
        return preferences.getInt(THEME_ID, 0);
    }

    public void setThemeId(int themeId) {
        preferences.edit().putInt(THEME_ID, themeId).apply();
    }

    public int getCurrentThemeId() {
        return getThemeId();
    }

    public int getTheme() {
        return getThemeId();
    }

    public int getThemeType() {
        return getThemeId();
    }

    public int getThemeIndex() {
        return getThemeId();
    }

    public int getThemeMode() {
        return getThemeId();
    }

    public int getColorTheme() {
        return getThemeId();
    }

    public int getColorScheme() {
        return getThemeId();
    }

    public int getHeaderColorId() {
        return getThemeId();
    }

    public boolean isTabsVisible() {
        // Tabs count as visible when no value is stored.
        return preferences.getBoolean("tabs_visible", true);
    }

    // Secure screen: one setting under every name.

    public boolean isSecureScreenEnabled() {
        return preferences.getBoolean(SECURE_SCREEN, false);
    }

    public boolean isSecureFlagEnabled() {
        return isSecureScreenEnabled();
    }

    public boolean isScreenshotProtectionEnabled() {
        return isSecureScreenEnabled();
    }

    public boolean isSecureModeEnabled() {
        return isSecureScreenEnabled();
    }

    public boolean isSecureWindow() {
        return isSecureScreenEnabled();
    }

    public boolean isScreenSecurityEnabled() {
        return isSecureScreenEnabled();
    }

    public boolean isPopUpSuppressed() {
        return preferences.getBoolean("pop_up_suppressed", false);
    }

    public boolean isPopUpAllowed() {
        // Unlike the other flags here, this defaults to true, so pop-ups are allowed until a false
        // is stored.
        return preferences.getBoolean("pop_up_allowed", true);
    }

    // Serial connections.

    /**
     * Serial connections come with the paid profile; the device's USB host support is checked where
     * they are offered.
     */
    public boolean isSerialAvailable() {
        return isProfileActive();
    }

    public boolean isSerialFeatureSeen() {
        return preferences.getBoolean("serial_feature_seen", false);
    }

    public boolean isSerialNewBadgeSeen() {
        // Uses the same key as isSerialFeatureSeen, so marking the badge seen also marks the
        // feature seen.
        return isSerialFeatureSeen();
    }

    public void markSerialNewBadgeSeen() {
        preferences.edit().putBoolean("serial_feature_seen", true).apply();
    }

    public int getLockType() {
        // Returns 0 when no lock type is stored.
        return preferences.getInt("lock_type", 0);
    }

    private static <T> void update(MutableLiveData<T> liveData, T value) {
        // The value must not be null because equals is called on it. A live data with no value yet
        // always posts; for example, the first profile request posts true or false.
        if (!value.equals(liveData.getValue())) {
            liveData.postValue(value);
        }
    }
}
