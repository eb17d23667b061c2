/*
 * Fills the drawer header with the signed-in username and the last sync time, plus a team-trial
 * line whose text and target follow the screen type the view model reports back through
 * setScreenType. The constructor inflates the header, wires the two clicks and draws once. It then
 * listens on the main preferences, so a write of the last sync time redraws the panel. Each
 * refresh also asks the view model to check the trial again.
 */
package com.server.auditor.ssh.client.adapters.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.expiry.screens.TeamTrialExpiresSomeDaysInteractor;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.presenters.SyncPanelView;
import com.server.auditor.ssh.client.presenters.SyncPanelViewHolderViewModel;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

/**
 * The drawer's account panel: who is signed in and when the vault was last synced. A tap on it
 * opens the profile; the team line opens the team. It follows the stored sync time, and reminds a
 * team-trial owner of the trial's end with the step its view model suggests.
 */
public class SyncPanelViewHolder implements SyncPanelView {

    private final TextView accountView;
    private final TextView syncTimeView;
    private final TextView teamTrialView;
    private final Activity activity;
    private final SyncPanelViewHolderViewModel viewModel;

    /**
     * Held here: the preferences keep their listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener syncTimeListener;

    public SyncPanelViewHolder(NavigationView navigationView, Activity activity,
                               View.OnClickListener onProfileClick, View.OnClickListener onTeamClick) {
        View panel = navigationView.inflateHeaderView(R.layout.sync_panel_layout);
        accountView = panel.findViewById(R.id.sync_panel_account);
        syncTimeView = panel.findViewById(R.id.sync_panel_time);
        teamTrialView = panel.findViewById(R.id.sync_panel_team_trial);
        this.activity = activity;
        // The view model comes from the activity's own store, so the cast throws
        // ClassCastException for an activity that is not a ViewModelStoreOwner.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(SyncPanelViewHolderViewModel.class);
        // The holder is handed to the view model before the first refresh asks it for the trial
        // check.
        viewModel.onCreate(this);
        panel.setOnClickListener(onProfileClick);
        panel.findViewById(R.id.sync_panel_team).setOnClickListener(onTeamClick);
        refresh(activity);
        syncTimeListener = (preferences, key) -> {
            // Only the last sync time key triggers a redraw, and every other preference write is
            // ignored.
            if ("last_sync_datetime".equals(key)) {
                refresh(activity);
            }
        };
        AppSettings.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(syncTimeListener);
    }

    public void refresh(Activity activity) {
        AppSettings settings = AppSettings.getInstance();
        ApiKey apiKey = settings.getApiKey();
        // No stored API key means signed out, so the placeholder text replaces the username.
        accountView.setText(apiKey != null ? apiKey.getUsername() : activity.getString(R.string.sync_panel_not_logged_in));
        String lastSync = settings.getPreferences().getString("last_sync_datetime", null);
        // The stored string goes into the formatted text unchanged, and a missing value reads as
        // never synced.
        syncTimeView.setText(lastSync != null
                ? activity.getString(R.string.sync_panel_last_sync, lastSync)
                : activity.getString(R.string.sync_panel_never_synced));
        viewModel.checkTeamTrialExpiresScreenType();
    }

    @Override
    public void setScreenType(int screenType) {
        // NO_SCREEN only hides the line, leaving its earlier text and click handler in place.
        if (screenType == TeamTrialExpiresSomeDaysInteractor.NO_SCREEN) {
            teamTrialView.setVisibility(View.GONE);
            return;
        }
        // Any type other than the share-group one gets the invite text and action; for example, an
        // unknown value still shows the invite line.
        boolean shareGroup = screenType == TeamTrialExpiresSomeDaysInteractor.SHARE_GROUP_SCREEN;
        teamTrialView.setText(shareGroup ? R.string.sync_panel_team_trial_share_group : R.string.sync_panel_team_trial_invite);
        teamTrialView.setVisibility(View.VISIBLE);
        // The intent carries the chosen feature as its action, matching the text shown on the
        // line.
        teamTrialView.setOnClickListener(view -> activity.startActivity(
                new Intent(activity, FragmentNavigationContainerActivity.class)
                        .setAction(shareGroup ? "teamTrialShareGroupFeature" : "teamTrialInviteMembersFeature")));
    }
}
