package com.server.auditor.ssh.client.navigation.auth;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.fragment.NavHostFragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.sync.settings.IdentitiesSyncSettings;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.app.AppSettings;

/**
 * After a sign-up, in its plainest form: asks whether keys and identities sync too, keeps the
 * choice in the sync setting, and hands it back to the sign-up screen (true when everything
 * syncs).
 */
public class TrialSetupRequest extends TitledFragment {

    @Override
    public int getTitleResId() {
        return R.string.trial_setup_request_title;
    }

    @Override
    protected void onBindItems() {
        addItem(getString(R.string.trial_setup_sync_everything), v -> finish(true));
        addItem(getString(R.string.trial_setup_hosts_only), v -> finish(false));
    }

    private void finish(boolean syncIdentities) {
        new IdentitiesSyncSettings(AppSettings.getInstance().getInsensitiveKeyValueRepository())
                .setSyncIdentitiesEnabled(syncIdentities, null);
        NavBackStackEntry previous = NavHostFragment.findNavController(this).getPreviousBackStackEntry();
        if (previous != null) {
            previous.getSavedStateHandle().set(Registration.TRIAL_SETUP_REQUEST_RESULT_KEY,
                    SyncServiceHelper.isIdentitySynced());
        }
        NavHostFragment.findNavController(this).popBackStack();
    }
}
