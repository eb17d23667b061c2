/*
 * Builds the navigation action from the expired-session screen to the two-factor code screen. It
 * passes the e-mail and encodedPasswordHex to ArgumentsDirections.twoFactorCode, with an empty
 * third argument.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * The expired-session screen's way on to the two-factor code.
 */
public class MasterPasswordExpiredDirections {
    public static NavDirections actionMasterPasswordExpiredToLoginRequireTwoFactorCode(String email, String encodedPasswordHex) {
        return new ArgumentsDirections(R.id.action_masterPasswordExpired_to_loginRequireTwoFactorCode,
                ArgumentsDirections.twoFactorCode(email, encodedPasswordHex, ""));
    }
}
