package com.server.auditor.ssh.client.fragments.sso;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * The single sign-on sign-in screen's arguments: the account's e-mail, the identity provider's
 * token, the provider (1 Google, 2 Apple) and whether the sign-in links an existing account.
 */
public class SingleSignOnSignInArgs implements NavArgs {
    private final Bundle arguments = new Bundle();

    private SingleSignOnSignInArgs() {
    }

    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static SingleSignOnSignInArgs fromBundle(Bundle bundle) {
        SingleSignOnSignInArgs args = new SingleSignOnSignInArgs();
        args.arguments.putAll(bundle);
        return args;
    }

    public String getEmailKey() {
        return arguments.getString("emailKey", "");
    }

    public String getFirebaseTokenKey() {
        return arguments.getString("firebaseTokenKey", "");
    }

    public int getAuthMethod() {
        return arguments.getInt("authMethod");
    }

    /** The linking flag, under the name the screen reads it by. */
    public boolean isTeamSetup() {
        return arguments.getBoolean("isLinkingKey");
    }

    public static class Builder {
        private final SingleSignOnSignInArgs args = new SingleSignOnSignInArgs();

        public Builder(String emailKey, String firebaseTokenKey, int authMethod) {
            args.arguments.putString("emailKey", emailKey);
            args.arguments.putString("firebaseTokenKey", firebaseTokenKey);
            args.arguments.putInt("authMethod", authMethod);
            args.arguments.putBoolean("isLinkingKey", false);
        }

        public Builder setIsLinkingKey(boolean isLinkingKey) {
            args.arguments.putBoolean("isLinkingKey", isLinkingKey);
            return this;
        }

        public SingleSignOnSignInArgs build() {
            return args;
        }
    }
}
