/*
 * Answers a screen's questions about account and sync state from two sources. AppSettings provides
 * password change, email, subscription, SSO, theme and the syncing LiveData. The key-value
 * repository provides 2FA, the sync flags and the last sync time. Most check methods call exactly
 * one of a pair of opposite callback methods, so the view can set each control from a single
 * answer. enableKeysAndPasswordsSync and publishSyncInProgress write state instead of only reading
 * it, and the latter uses LiveData.setValue, which is allowed only on the main thread.
 */
package com.server.auditor.ssh.client.subscription;

import androidx.lifecycle.LiveData;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;

import kotlin.jvm.internal.Intrinsics;

public final class SyncStatusPresenter {
    private final AppSettings storage;
    private final KeyValueRepository repository;
    private final SyncStatusCallback callback;

    public SyncStatusPresenter(
            AppSettings termiusStorage,
            KeyValueRepository insensitiveKeyValueRepository,
            SyncStatusCallback callback
    ) {
        Intrinsics.checkNotNullParameter(termiusStorage, "termiusStorage");
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.storage = termiusStorage;
        this.repository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    public final void refresh2faStatus() {

        if (repository.getBoolean("settingsTwoFactorEnabled", false)) {
            callback.on2faStatusEnabled();
        } else {
            callback.on2faStatusDisabled();
        }
    }

    public final void checkPasswordChangeAvailable() {

        if (storage.isPasswordChangeAvailable()) {
            callback.onChangePasswordButtonUnlocked();
        } else {
            callback.onChangePasswordButtonLocked();
        }
    }

    public final void checkEmailVerified() {
        if (storage.isEmailVerified()) {
            callback.onEmailVerified();
        } else {
            callback.onEmailUnverified();
        }
    }

    public final void checkSubscriptionExpired() {
        if (storage.isSubscriptionExpired()) {
            callback.onSubscriptionIsExpired();
        } else {
            callback.onSubscriptionIsNotExpired();
        }
    }

    public final void checkSyncInProgress() {

        boolean syncInProgress = repository.getBoolean("sync_in_progress", false);

        callback.onIsSyncInProgressStatusReceived(syncInProgress);
    }

    public final void checkSyncNotRunning() {

        LiveData syncingLiveData = storage.isSyncingLiveData();

        Intrinsics.checkNotNullExpressionValue(syncingLiveData, "termiusStorage.isSyncingLiveData");

        Boolean isSyncing = (Boolean) syncingLiveData.getValue();

        // A null value, as when the LiveData has never been set, counts as not syncing. When the
        // value is true no callback fires at all, so callers must not wait for a negative answer.
        if (isSyncing == null || !isSyncing) {
            callback.onSyncingIsNotRunningNow();
        }
    }

    public final void checkKeysAndPasswordsSync() {
        // Defaults to true, so keys-and-passwords sync counts as on until false is stored.
        boolean syncKeysEnabled = repository.getBoolean("use_sync_keys_and_passwords", true);

        if (syncKeysEnabled) {
            callback.onKeysAndPasswordsSyncEnabled();
        } else {
            callback.onKeysAndPasswordsSyncDisabled();
        }
    }

    public final void checkReloadDataAvailable() {
        // This uses the same isPasswordChangeAvailable check as checkPasswordChangeAvailable, so
        // the two always give matching answers.
        if (storage.isPasswordChangeAvailable()) {
            callback.onReloadDataFeatureIsAvailable();
        } else {
            callback.onReloadDataFeatureIsUnavailable();
        }
    }

    public final void checkSsoConnected() {
        if (storage.isSsoConnected()) {
            callback.onSSOConnected();
        } else {
            callback.onSSONotConnected();
        }
    }

    public final void enableKeysAndPasswordsSync() {

        // After the flag is stored, a new SASettings object goes out through the sync service
        // helper. The current user's table in the SSH config adapter is then marked as
        // update-failed. Both calls go through the AppDependencies and AppSettings singletons
        // rather than the injected fields.
        repository.edit().putBoolean("use_sync_keys_and_passwords", true).apply();

        SASettings settings = new SASettings();

        AppDependencies.getInstance().getSyncServiceHelper().putSettings(settings);
        AppDependencies.getInstance().getSshConfigDbAdapter().markTableAsUpdateFailed(AppSettings.getInstance().getUserId());
    }

    public final void loadCurrentThemeId() {

        int currentThemeId = storage.getCurrentThemeId();

        callback.onCurrentThemeIdReceived(currentThemeId);
    }

    public final void loadLastSyncDateTime(boolean syncApiV5) {

        // An empty string stands for no recorded sync time. The syncApiV5 flag is not inspected
        // here; it is only forwarded so the callback receives both values together.
        String syncTimestamp = repository.getString("last_sync_datetime", "");

        String lastSyncDateTime = syncTimestamp != null
                ? syncTimestamp
                : "";

        callback.onLastSyncDateTimeReceived(syncApiV5, lastSyncDateTime);
    }

    public final void publishSyncInProgress() {

        // Same key and default as checkSyncInProgress. The value is handed to the syncing LiveData
        // through setValue.
        boolean isSyncInProgress = repository.getBoolean("sync_in_progress", false);

        // This copies the persisted flag into the LiveData that checkSyncNotRunning reads, so
        // calling this first makes that check match the stored state.
        storage.isSyncingLiveData().setValue(isSyncInProgress);
    }

    public interface SyncStatusCallback {

        void onCurrentThemeIdReceived(int themeId);

        void onLastSyncDateTimeReceived(boolean syncApiV5, String lastSyncDateTime);

        void onIsSyncInProgressStatusReceived(boolean isSyncInProgress);

        void onSyncingIsNotRunningNow();

        void on2faStatusEnabled();

        void on2faStatusDisabled();

        void onChangePasswordButtonUnlocked();

        void onChangePasswordButtonLocked();

        void onEmailVerified();

        void onEmailUnverified();

        void onSubscriptionIsExpired();

        void onSubscriptionIsNotExpired();

        void onKeysAndPasswordsSyncEnabled();

        void onKeysAndPasswordsSyncDisabled();

        void onReloadDataFeatureIsAvailable();

        void onReloadDataFeatureIsUnavailable();

        void onSSOConnected();

        void onSSONotConnected();
    }
}
