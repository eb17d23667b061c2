package com.server.auditor.ssh.client.navigation.auth;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.fragment.NavHostFragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

/**
 * A team member logs in on a device that holds data of its own; in its plainest form: says so and,
 * on continue, hands the sign-in ("authResponseModel") back to the log-in screen.
 */
public class TeamSetupRequest extends TitledFragment {

    @Override
    public int getTitleResId() {
        return R.string.team_setup_request_title;
    }

    @Override
    protected void onBindItems() {
        addItem(getString(R.string.team_setup_continue), v -> {
            AuthResponseModel model = requireArguments().getParcelable("authResponseModel");
            NavBackStackEntry previous = NavHostFragment.findNavController(this).getPreviousBackStackEntry();
            if (previous != null) {
                previous.getSavedStateHandle().set("team_setup_request_result_key", model);
            }
            NavHostFragment.findNavController(this).popBackStack();
        });
    }
}
