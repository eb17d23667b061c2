package com.server.auditor.ssh.client.navigation.totp;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * The two-factor screen's arguments: the e-mail, the password (hex of its UTF-8 bytes) and, for
 * a single sign-on, the identity provider's token, which the starters put under "firebaseToken"
 * ("" for none).
 */
public class LoginRequireTwoFactorCodeArgs implements NavArgs {
    private final Bundle arguments;

    private LoginRequireTwoFactorCodeArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    public static LoginRequireTwoFactorCodeArgs fromBundle(Bundle bundle) {
        return new LoginRequireTwoFactorCodeArgs(bundle);
    }

    public String getEmail() {
        return arguments.getString("email", "");
    }

    public String getEncodedPasswordHex() {
        return arguments.getString("encodedPasswordHex", "");
    }

    public String getTwoFactorAuth() {
        return arguments.getString("firebaseToken", "");
    }
}
