package com.server.auditor.ssh.client.synchronization;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.crystalnix.terminal.utils.logging.ExceptionLogger;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.crypto.ApiResult;
import com.server.auditor.ssh.client.crypto.ErrorResult;
import com.server.auditor.ssh.client.crypto.KeySyncClient;
import com.server.auditor.ssh.client.crypto.SuccessResult;
import com.server.auditor.ssh.client.crypto.UnauthorizedException;
import com.server.auditor.ssh.client.database.models.LastConnectionDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPage;
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.CurrentPeriodReponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import retrofit2.Response;

/**
 * Starts the app's calls to the sync service. Each call runs on the sync thread and reports to
 * every registered receiver on the main thread, with the call's action under "bundle_action" and
 * the server's status code (or RESULT_NETWORK_ERROR when the server cannot be reached).
 */
public class SyncServiceHelper {

    public static final String BUNDLE_ACTION = "bundle_action";

    /**
     * The server could not be reached. Receivers that wait for a sync read it as a failure.
     */
    public static final int RESULT_NETWORK_ERROR = -1;

    /**
     * The actions that upload the vault's changes and merge the server's answer.
     */
    private static final List<String> BULK_SYNC_ACTIONS = Arrays.asList("action_first_sync", "action_full_sync",
            "action_full_profile_bulk_sync", "action_reload_all_data", "action_get_bulk_with_last_synced");

    private final Context context;
    private final List<SyncCallbackResultReceiver> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SyncServiceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Adding a receiver twice registers it once.
     */
    public void addListener(SyncCallbackResultReceiver listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        listeners.remove(listener);
    }

    /**
     * Whether keys and identities are synced too (the sync settings switch; off by default).
     */
    public static boolean isIdentitySynced() {
        String key = TermiusApplication.getAppContext()
                .getString(R.string.settings_key_sync_identities);
        return AppSettings.getInstance().getPreferences().getBoolean(key, false);
    }

    public void startFullSync() {
        request("action_full_sync", new Bundle());
    }

    /**
     * Fetches the account's profile (its result kept as the bulk-account result: "processing",
     * then "success", "failed" or "offline"), then syncs the vault.
     */
    public void startProfileAndBulkSync() {
        AppSettings.getInstance().setBulkAccountResult("processing");
        request("action_full_profile_bulk_sync", new Bundle());
    }

    /**
     * Drops the syncs not yet sent (and interrupts the one running, waiting for it to end), e.g.
     * while the account's data changes hands; the next request syncs again.
     */
    public void stop() {
        AppRegistry.INSTANCE.stopSync();
        AppSettings.getInstance().getPreferences().edit().putBoolean("sync_in_progress", false).apply();
        AppSettings.getInstance().getSyncInProgressLiveData().postValue(Boolean.FALSE);
    }

    public void activateDevice() {
        request("action_activate_device", new Bundle());
    }

    /**
     * A full sync whose result carries requestCode under requestCodeKey, so the caller can pick
     * out its own result. Returns false, and sends nothing, when no one is signed in.
     */
    public boolean startSyncBeforeNewCrypto(String requestCodeKey, int requestCode) {
        if (!AppSettings.getInstance().isLoggedIn()) {
            return false;
        }
        Bundle extras = new Bundle();
        extras.putInt(requestCodeKey, requestCode);
        request("action_full_sync", extras);
        return true;
    }

    /**
     * Sends the device's new history entries, then loads one page of the server's connection
     * history: offset is the page number (from 1); null asks for the first page.
     */
    public void startHistorySync(Long since, Integer offset) {
        Bundle extras = new Bundle();
        if (offset != null) {
            extras.putInt("offset", offset);
        }
        request("action_history_sync", extras);
    }

    public void deleteAllHistory() {
        request("action_delete_all_history", new Bundle());
    }

    public void getUserProfile() {
        request("action_get_user_profile", new Bundle());
    }

    public void reloadAllData(boolean force) {
        Bundle extras = new Bundle();
        extras.putBoolean("force", force);
        request("action_reload_all_data", extras);
    }

    /**
     * Logs this device out of the account; receivers get "action_logout" whatever the answer.
     */
    public void startExperimentalLogout() {
        request("action_logout", new Bundle());
    }

    public void requestVerifyEmail() {
        request("action_request_verify_email", new Bundle());
    }

    public void putSettings(SASettings settings) {
        request("action_put_settings", new Bundle(), settings);
    }

    private void request(String action, Bundle data) {
        request(action, data, null);
    }

    private void request(String action, Bundle data, SASettings settings) {
        data.putString(BUNDLE_ACTION, action);
        AppRegistry.INSTANCE.getSyncExecutor().execute(() -> {
            int resultCode = send(action, data, settings);
            mainHandler.post(() -> report(resultCode, data));
        });
    }

    private int send(String action, Bundle data, SASettings settings) {
        ApiKey apiKey = AppSettings.getInstance().getApiKey();
        if (apiKey == null) {
            if ("action_full_profile_bulk_sync".equals(action)) {
                AppSettings.getInstance().setBulkAccountResult("failed");
            }
            return RESULT_NETWORK_ERROR;
        }
        SyncRestInterface api = RetrofitHelper.getAuthSyncRestInterface(apiKey);
        try {
            int code;
            if ("action_full_profile_bulk_sync".equals(action) && loadProfileBeforeBulk(apiKey) == 401) {
                code = 401;
            } else if (BULK_SYNC_ACTIONS.contains(action)) {
                AppSettings.getInstance().getPreferences().edit().putBoolean("sync_in_progress", true).apply();
                AppSettings.getInstance().getSyncInProgressLiveData().postValue(Boolean.TRUE);
                Response<BulkModelFullData> response = api.postBulk(buildUpload()).execute();
                if (response.code() == 490 && response.errorBody() != null) {
                    // The app is older than the server accepts; the receivers show the server's text.
                    MinimalVersionErrorModel outdated = AppRegistry.INSTANCE.getSerializer()
                            .fromJson(response.errorBody().charStream(), MinimalVersionErrorModel.class);
                    data.putString("bundle_outdated_message", outdated != null ? outdated.getMessage() : null);
                }
                if (response.code() == 487 && response.errorBody() != null) {
                    // The team requires two-factor authentication; the receivers match the server's text.
                    data.putString("bundle_require_two_factor_auth_for_team_members_message", com.google.gson.JsonParser
                            .parseString(response.errorBody().string()).getAsJsonObject().get("detail").getAsString());
                }
                code = response.code() == 401 ? 401
                        : new BulkResponseHandler(AppSettings.getInstance().getPreferences()).handleBulkResponse(action, response, data);
            } else if ("action_history_sync".equals(action)) {
                code = sendHistory(api);
                code = code / 100 == 2 ? loadHistoryPage(api, data) : code;
            } else if ("action_delete_all_history".equals(action)) {
                code = api.deleteAllHistory().execute().code();
                if (code / 100 == 2) {
                    AppDependencies.getInstance().getHistoryApiAdapter().deleteAllItems();
                }
            } else if ("action_get_user_profile".equals(action)) {
                code = loadUserProfile(apiKey);
            } else if ("action_activate_device".equals(action) || "action_logout".equals(action)) {
                Map<String, String> device = Collections.singletonMap("device_token", AppDependencies.getInstance().getDeviceToken());
                code = ("action_logout".equals(action) ? api.logout(device) : api.activateDevice(device)).execute().code();
            } else if ("action_request_verify_email".equals(action)) {
                code = api.requestVerifyEmail().execute().code();
            } else {
                code = api.putSettings(settings).execute().code();
            }
            if (code == 401) {
                AppSettings.getInstance().markSessionExpired();
            }
            return code;
        } catch (Exception e) {
            // Every call reports back, also when the answer cannot be read, decrypted or stored.
            ExceptionLogger.INSTANCE.log(e);
            return RESULT_NETWORK_ERROR;
        }
    }

    /**
     * The profile fetch of a profile and bulk sync; its outcome is kept as the bulk-account result.
     */
    private int loadProfileBeforeBulk(ApiKey apiKey) {
        int code = 0;
        String result;
        try {
            code = loadUserProfile(apiKey);
            result = code == 200 ? "success" : "failed";
        } catch (IOException | InterruptedException e) {
            result = "offline";
        } catch (RuntimeException e) {
            result = "failed";
        }
        AppSettings.getInstance().setBulkAccountResult(result);
        return code;
    }

    /**
     * The upload: the changed rows of every table under its collection name, and the server ids
     * of the rows deleted here under "delete_sets". Keys and identities go up only while they are
     * synced.
     */
    private Map<String, Object> buildUpload() {
        Map<String, Object> upload = new LinkedHashMap<>();
        Map<String, List<Long>> deleteSets = new LinkedHashMap<>();
        for (Map.Entry<String, BulkApiAdapter<?, ?>> entry : bulkAdapters().entrySet()) {
            List<?> items = entry.getValue().getUpdatedItems();
            if (!items.isEmpty()) {
                upload.put(entry.getKey(), items);
            }
            List<Long> deleted = entry.getValue().getDeletedItemIds();
            if (!deleted.isEmpty()) {
                deleteSets.put(entry.getKey(), deleted);
            }
        }
        upload.put("delete_sets", deleteSets);
        return upload;
    }

    /**
     * A full sync that sends every synced row again, encrypted with the session's current key (once
     * a new password changed it).
     */
    public void startFullSyncOfEveryRow() {
        AppRegistry.INSTANCE.getSyncExecutor().execute(() -> {
            for (BulkApiAdapter<?, ?> adapter : bulkAdapters().values()) {
                adapter.markSyncedItemsChanged();
            }
        });
        startFullSync();
    }

    private Map<String, BulkApiAdapter<?, ?>> bulkAdapters() {
        AppDependencies dependencies = AppDependencies.getInstance();
        Map<String, BulkApiAdapter<?, ?>> adapters = new LinkedHashMap<>();
        if (isIdentitySynced()) {
            adapters.put("sshkeycrypt_set", dependencies.getSshKeyBulkApiAdapter());
            adapters.put("identity_set", dependencies.getIdentityBulkApiAdapter());
            adapters.put("sshconfigidentity_set", dependencies.getSshConfigIdentityBulkApiAdapter());
            adapters.put("telnetconfigidentity_set", dependencies.getTelnetConfigIdentityBulkApiAdapter());
        }
        adapters.put("sharedsshconfigidentity_set", dependencies.getSharedSshConfigIdentityBulkApiAdapter());
        adapters.put("sharedtelnetconfigidentity_set", dependencies.getSharedTelnetConfigIdentityBulkApiAdapter());
        adapters.put("snippet_set", dependencies.getSnippetBulkApiAdapter());
        adapters.put("proxycommand_set", dependencies.getProxyBulkApiAdapter());
        adapters.put("sshconfig_set", dependencies.getSshConfigBulkApiAdapter());
        adapters.put("telnetconfig_set", dependencies.getTelnetConfigBulkApiAdapter());
        adapters.put("group_set", dependencies.getGroupBulkApiAdapter());
        adapters.put("host_set", dependencies.getHostBulkApiAdapter());
        adapters.put("portknocking_set", dependencies.getPortKnockingBulkApiAdapter());
        adapters.put("pfrule_set", dependencies.getRuleBulkApiAdapter());
        adapters.put("tag_set", dependencies.getTagBulkApiAdapter());
        adapters.put("taghost_set", dependencies.getTagHostBulkApiAdapter());
        adapters.put("hostsnippet_set", dependencies.getSnippetHostBulkApiAdapter());
        adapters.put("hostchain_set", dependencies.getChainHostBulkApiAdapter());
        adapters.put("knownhost_set", dependencies.getKnownHostBulkApiAdapter());
        adapters.put("multikey_set", dependencies.getMultiKeyBulkApiAdapter());
        return adapters;
    }

    /**
     * Fetches the account and its key set. The plan, its period, the expiry screen type and the team (its name and owner too) are
     * kept for the profile and expiry screens, and a paid plan that has not run out makes the
     * profile active (the licence check takes it back once an expiry screen is named). The key
     * set, when the account has one, is kept as it arrives (the private key encrypted with the
     * session's key) under the team key names the sync's ciphers read, and turns on encrypted
     * sync. A feature toggle lets the account move to the new encryption.
     */
    private int loadUserProfile(ApiKey apiKey) throws IOException, InterruptedException {
        KeySyncClient client = new KeySyncClient();
        client.setApiKey(apiKey);
        BulkAccountResponse bulkAccount;
        try {
            bulkAccount = BuildersKt.<BulkAccountResponse>runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> client.requestBulkAccount(continuation));
        } catch (Exception e) {
            if (e instanceof UnauthorizedException) {
                return 401;
            }
            throw e;
        }
        AppSettings settings = AppSettings.getInstance();
        AccountResponse account = bulkAccount.getAccount();
        // the team's name and owner, for the screens of an ended team plan
        if (bulkAccount.getTeam() != null) {
            settings.getKeyValueStorage().write("7465616D5F696E666F5F6E616D65", bulkAccount.getTeam().getName().getBytes(StandardCharsets.UTF_8));
            settings.getKeyValueStorage().write("7465616D5F696E666F5F6F776E6572", bulkAccount.getTeam().getOwner().getBytes(StandardCharsets.UTF_8));
        } else {
            settings.getKeyValueStorage().delete("7465616D5F696E666F5F6E616D65");
            settings.getKeyValueStorage().delete("7465616D5F696E666F5F6F776E6572");
        }
        // a member of a team shares with it, Multikey among the ways
        settings.getPreferences().edit().putBoolean("team_capabilities_available", bulkAccount.getTeam() != null)
                .putBoolean("key_is_team_owner", bulkAccount.getTeam() != null && bulkAccount.getTeam().isOwner()).apply();
        if (account != null) {
            settings.setPlanType(account.getPlanType());
            CurrentPeriodReponse period = account.getCurrentPeriod();
            settings.getPreferences().edit()
                    .putString("key_account_user_type", account.getUserType())
                    .putString("key_account_now", account.getNow())
                    .putString("key_user_account_period_from", period != null ? period.getFrom() : null)
                    .putString("key_user_account_period_until", period != null ? period.getUntil() : null)
                    .putString("expired_screen_type", account.getExpiredScreenType())
                    .putBoolean("is_profile_active", account.isPaid() && TextUtils.isEmpty(account.getExpiredScreenType()))
                    .putBoolean("new_crypto_migration_enabled", account.getFeatureToggles() != null
                            && account.getFeatureToggles().getToggles() != null
                            && account.getFeatureToggles().getToggles().contains("new_crypto_migration"))
                    .apply();
            settings.getProfileActiveLiveData();
        }
        ApiResult<EncryptedPersonalKeySet> result = client.requestMyEncryptedKeySet();
        EncryptedPersonalKeySet keySet = result instanceof SuccessResult
                ? ((SuccessResult<EncryptedPersonalKeySet>) result).getBody() : null;
        if (keySet != null) {
            settings.getKeyValueStorage().write("7465616D5F6F776E65725F7075626C69635F6B6579",
                    keySet.getPublicKey().getBytes(StandardCharsets.UTF_8));
            settings.getKeyValueStorage().write("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579",
                    keySet.getEncryptedPrivateKey().getBytes(StandardCharsets.UTF_8));
        }
        if (result instanceof SuccessResult || result instanceof ErrorResult && ((ErrorResult) result).getCode() == 404) {
            settings.getPreferences().edit().putBoolean("crypto_v5", keySet != null).putBoolean("rsa_enabled", keySet != null).apply();
        }
        return 200;
    }

    /**
     * Sends the device's history entries that the server does not hold yet (with their host's server
     * id once the host is synced), each then marked synced under the server's id. Answers the first
     * refusal's code, else 201.
     */
    private int sendHistory(SyncRestInterface api) throws IOException {
        AppDependencies dependencies = AppDependencies.getInstance();
        for (LastConnectionDBModel row : dependencies.getLastConnectionDbAdapter().getItemListWhichNotDeleted()) {
            if (row.getStatus() != SyncableModel.STATUS_UPDATED) {
                continue;
            }
            SyncableModel host = row.getHostId() != null
                    ? dependencies.getHostsDbAdapter().getItemByLocalId(row.getHostId()) : null;
            Map<String, Object> entry = new LinkedHashMap<>();
            if (host != null && host.getIdOnServer() != null) {
                entry.put("host", Collections.singletonMap("id", host.getIdOnServer()));
            }
            entry.put("connection_type", row.getConnectionType());
            entry.put("created_at", row.getCreatedAt());
            Response<HistoryPage.Entry> response = api.postHistory(entry).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return response.code();
            }
            row.setIdOnServer(response.body().id);
            row.setStatus(SyncableModel.STATUS_SYNCED);
            dependencies.getLastConnectionDbAdapter().editByLocalId((int) row.getIdInDatabase(), row);
        }
        return 201;
    }

    /**
     * Stores one page of the server's history in the history cache, the first page in place of
     * what the cache held; "has_next" tells whether a further page exists.
     */
    private int loadHistoryPage(SyncRestInterface api, Bundle data) throws IOException {
        int page = data.getInt("offset", 1);
        Response<HistoryPage> response = api.getHistory(page).execute();
        HistoryPage body = response.body();
        if (!response.isSuccessful() || body == null) {
            return response.code();
        }
        AppDependencies dependencies = AppDependencies.getInstance();
        if (page == 1) {
            dependencies.getLastConnectionCacheDbAdapter().remove(null);
        }
        for (HistoryPage.Entry entry : body.objects) {
            SyncableModel host = entry.host != null
                    ? dependencies.getHostsDbAdapter().getItemByRemoteId(entry.host.getId()) : null;
            LastConnectionDBModel model = new LastConnectionDBModel(host != null ? host.getIdInDatabase() : null,
                    entry.connectionType, entry.createdAt);
            model.setIdOnServer(entry.id);
            model.setStatus(SyncableModel.STATUS_SYNCED);
            dependencies.getLastConnectionCacheDbAdapter().add(model);
        }
        data.putBoolean("has_next", body.next > 0);
        return response.code();
    }

    private void report(int resultCode, Bundle data) {
        if (BULK_SYNC_ACTIONS.contains(data.getString(BUNDLE_ACTION))) {
            AppSettings.getInstance().getPreferences().edit().putBoolean("sync_in_progress", false).apply();
            AppSettings.getInstance().getSyncInProgressLiveData().setValue(Boolean.FALSE);
            if (resultCode == 200 || resultCode == 201) {
                AppSettings.getInstance().getPreferences().edit().putString("last_sync_datetime",
                        SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date())).apply();
            }
        }
        for (SyncCallbackResultReceiver listener : listeners) {
            listener.onServiceCallback(resultCode, data);
        }
    }
}
