/*
 * Builds NavDirections for two actions out of single sign-on sign-in. Each one pairs an action id
 * with an arguments Bundle in ArgumentsDirections, which navigation then hands to the destination.
 */
package com.server.auditor.ssh.client.fragments.sso;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.ArgumentsDirections;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

/**
 * The passphrase screen's ways on: the team set-up request and the two-factor code.
 */
public class SingleSignOnSignInDirections {
    public static NavDirections actionSingleSignOnSignInToTeamSetupRequest(AuthResponseModel authResponseModel) {
        Bundle arguments = new Bundle();
        // The model goes in as a Parcelable under "authResponseModel", the key that the
        // destination reads it back by.
        arguments.putParcelable("authResponseModel", authResponseModel);
        return new ArgumentsDirections(R.id.action_singleSignOnSignIn_to_teamSetupRequest, arguments);
    }

    public static NavDirections actionSingleSignOnSignInToLoginRequireTwoFactorCode(String email,
            String encodedPasswordHex, String firebaseToken) {
        // ArgumentsDirections.twoFactorCode puts the e-mail, hex-encoded password and token into
        // the bundle.
        return new ArgumentsDirections(R.id.action_singleSignOnSignIn_to_loginRequireTwoFactorCode,
                ArgumentsDirections.twoFactorCode(email, encodedPasswordHex, firebaseToken));
    }
}
