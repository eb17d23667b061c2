package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Typed access to the login destination's arguments; the start command's forced-logout path passes
 * none.
 */
public class LoginNavArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private LoginNavArgs() {
    }

    public static LoginNavArgs fromBundle(Bundle bundle) {
        LoginNavArgs __result = new LoginNavArgs();
        bundle.setClassLoader(LoginNavArgs.class.getClassLoader());
        return __result;
    }

    public Bundle toBundle() {
        return new Bundle();
    }

    public static class Builder {
        private final HashMap arguments = new HashMap();

        public Builder() {
        }

        public LoginNavArgs build() {
            LoginNavArgs result = new LoginNavArgs();
            result.arguments.putAll(this.arguments);
            return result;
        }
    }
}
