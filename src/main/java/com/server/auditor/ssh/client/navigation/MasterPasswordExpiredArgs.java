package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * The expired-session screen's argument: the account's e-mail, which its starters
 * (SetMasterPasswordArgs) put under "username".
 */
public class MasterPasswordExpiredArgs implements NavArgs {
    private final String email;

    private MasterPasswordExpiredArgs(String email) {
        this.email = email;
    }

    public static MasterPasswordExpiredArgs fromBundle(Bundle bundle) {
        return new MasterPasswordExpiredArgs(bundle.getString("username", ""));
    }

    public String getEmail() {
        return email;
    }
}
