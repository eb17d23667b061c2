package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Typed access to the login destination's arguments: how the user signs in (authMethod, 0 unless
 * given), the e-mail to fill in ("" unless given) and the feature the log-in was opened for (109
 * unless given). The forced-logout path passes none.
 */
public class LoginNavArgs implements NavArgs {
    private final Bundle arguments = new Bundle();

    private LoginNavArgs() {
    }

    public static LoginNavArgs fromBundle(Bundle bundle) {
        LoginNavArgs result = new LoginNavArgs();
        bundle.setClassLoader(LoginNavArgs.class.getClassLoader());
        result.arguments.putInt("authMethod", bundle.getInt("authMethod", 0));
        result.arguments.putString("email", bundle.getString("email", ""));
        result.arguments.putInt("featureType", bundle.getInt("featureType", 109));
        return result;
    }

    public int getAuthMethod() {
        return arguments.getInt("authMethod", 0);
    }

    public String getEmail() {
        return arguments.getString("email", "");
    }

    public int getFeatureType() {
        return arguments.getInt("featureType", 109);
    }

    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static class Builder {
        private final LoginNavArgs args = new LoginNavArgs();

        public Builder() {
        }

        public Builder setFeatureType(int featureType) {
            args.arguments.putInt("featureType", featureType);
            return this;
        }

        public LoginNavArgs build() {
            return args;
        }
    }
}
