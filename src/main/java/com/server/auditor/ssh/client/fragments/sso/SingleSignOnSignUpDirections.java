package com.server.auditor.ssh.client.fragments.sso;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * The passphrase screen of a sign-up goes on to the trial set-up.
 */
public class SingleSignOnSignUpDirections {
    public static NavDirections actionSingleSignOnSignUpToTrialSetupRequest() {
        return new ActionOnlyNavDirections(R.id.action_singleSignOnSignUp_to_trialSetupRequest);
    }
}
