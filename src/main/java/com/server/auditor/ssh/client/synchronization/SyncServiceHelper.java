package com.server.auditor.ssh.client.synchronization;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the app's calls to the sync service. Each call runs on the sync thread and reports to
 * every registered receiver on the main thread, with the call's action under "bundle_action".
 * The calls that need the server report RESULT_NETWORK_ERROR while the app has no network side.
 */
public class SyncServiceHelper {

    public static final String BUNDLE_ACTION = "bundle_action";

    /**
     * The server could not be reached. Receivers that wait for a sync read it as a failure.
     */
    public static final int RESULT_NETWORK_ERROR = -1;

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

    public void startProfileAndBulkSync() {
        request("action_full_profile_bulk_sync", new Bundle());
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
     * One page of the server's connection history; offset null asks for the first page.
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
        request("action_put_settings", new Bundle());
    }

    private void request(String action, Bundle data) {
        data.putString(BUNDLE_ACTION, action);
        AppRegistry.INSTANCE.getSyncExecutor().execute(() -> {
            int resultCode = send(action, data);
            mainHandler.post(() -> report(resultCode, data));
        });
    }

    /**
     * The network side sends the call here; until it exists no call reaches the server.
     */
    private int send(String action, Bundle data) {
        return RESULT_NETWORK_ERROR;
    }

    private void report(int resultCode, Bundle data) {
        for (SyncCallbackResultReceiver listener : listeners) {
            listener.onServiceCallback(resultCode, data);
        }
    }
}
