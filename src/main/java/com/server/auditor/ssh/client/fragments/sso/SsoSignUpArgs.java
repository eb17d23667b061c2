package com.server.auditor.ssh.client.fragments.sso;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * The single sign-on sign-up flow's arguments: the e-mail, the identity provider's token, the
 * provider (1 Google, 2 Apple) and the feature the sign-up was started for.
 */
public class SsoSignUpArgs implements NavArgs {
    private final Bundle arguments = new Bundle();

    private SsoSignUpArgs() {
    }

    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static class Builder {
        private final SsoSignUpArgs args = new SsoSignUpArgs();

        public Builder(String emailKey, String firebaseTokenKey, int authMethod, int featureType) {
            args.arguments.putString("emailKey", emailKey);
            args.arguments.putString("firebaseTokenKey", firebaseTokenKey);
            args.arguments.putInt("authMethod", authMethod);
            args.arguments.putInt("featureType", featureType);
        }

        public SsoSignUpArgs build() {
            return args;
        }
    }
}
