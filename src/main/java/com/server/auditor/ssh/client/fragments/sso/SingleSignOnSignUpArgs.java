package com.server.auditor.ssh.client.fragments.sso;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * The passphrase screen of a single sign-on sign-up, read from the flow's arguments
 * (SsoSignUpArgs): the e-mail, the identity provider's token, the provider (1 Google, 2 Apple) as
 * authType and the feature the sign-up was started for as authId.
 */
public class SingleSignOnSignUpArgs implements NavArgs {
    private final Bundle arguments;

    private SingleSignOnSignUpArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    public static SingleSignOnSignUpArgs fromBundle(Bundle bundle) {
        return new SingleSignOnSignUpArgs(bundle);
    }

    public String getEmailKey() {
        return arguments.getString("emailKey", "");
    }

    public String getFirebaseTokenKey() {
        return arguments.getString("firebaseTokenKey", "");
    }

    public int getAuthType() {
        return arguments.getInt("authMethod");
    }

    public int getAuthId() {
        return arguments.getInt("featureType");
    }
}
