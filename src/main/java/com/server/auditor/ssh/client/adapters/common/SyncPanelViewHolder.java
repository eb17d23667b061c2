package com.server.auditor.ssh.client.adapters.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

/**
 * The drawer's account panel: who is signed in and when the vault was last synced. A tap on it
 * opens the profile; the team line opens the team. It follows the stored sync time.
 */
public class SyncPanelViewHolder {

    private final TextView accountView;
    private final TextView syncTimeView;

    /**
     * Held here: the preferences keep their listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener syncTimeListener;

    public SyncPanelViewHolder(NavigationView navigationView, Activity activity,
                               View.OnClickListener onProfileClick, View.OnClickListener onTeamClick) {
        View panel = navigationView.inflateHeaderView(R.layout.sync_panel_layout);
        accountView = panel.findViewById(R.id.sync_panel_account);
        syncTimeView = panel.findViewById(R.id.sync_panel_time);
        panel.setOnClickListener(onProfileClick);
        panel.findViewById(R.id.sync_panel_team).setOnClickListener(onTeamClick);
        refresh(activity);
        syncTimeListener = (preferences, key) -> {
            if ("last_sync_datetime".equals(key)) {
                refresh(activity);
            }
        };
        AppSettings.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(syncTimeListener);
    }

    public void refresh(Activity activity) {
        AppSettings settings = AppSettings.getInstance();
        ApiKey apiKey = settings.getApiKey();
        accountView.setText(apiKey != null ? apiKey.getUsername() : activity.getString(R.string.sync_panel_not_logged_in));
        String lastSync = settings.getPreferences().getString("last_sync_datetime", null);
        syncTimeView.setText(lastSync != null
                ? activity.getString(R.string.sync_panel_last_sync, lastSync)
                : activity.getString(R.string.sync_panel_never_synced));
    }
}
