package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * The master password screen's argument: the account's e-mail, which its starters
 * (EnterMasterPasswordArgs) put under "username".
 */
public class MasterPasswordArgs implements NavArgs {
    private final String email;

    private MasterPasswordArgs(String email) {
        this.email = email;
    }

    public static MasterPasswordArgs fromBundle(Bundle bundle) {
        return new MasterPasswordArgs(bundle.getString("username", ""));
    }

    public String getEmail() {
        return email;
    }
}
