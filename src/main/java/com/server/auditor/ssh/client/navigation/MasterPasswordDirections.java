/*
 * Builds the navigation action from the master password screen to the two-factor code screen. It
 * hands ArgumentsDirections.twoFactorCode the e-mail and encodedPasswordHex, with an empty third
 * argument.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * The master password screen's way on to the two-factor code.
 */
public class MasterPasswordDirections {
    public static NavDirections actionMasterPasswordToLoginRequireTwoFactorCode(String email, String encodedPasswordHex) {
        return new ArgumentsDirections(R.id.action_masterPassword_to_loginRequireTwoFactorCode,
                ArgumentsDirections.twoFactorCode(email, encodedPasswordHex, ""));
    }
}
