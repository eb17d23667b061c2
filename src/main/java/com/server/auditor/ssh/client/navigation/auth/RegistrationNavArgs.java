/*
 * fromBundle copies only the three known keys from an incoming bundle into a private one and fills
 * each absent key with its default. The getters then read either a value that was given or that
 * same default. For example, a bundle holding only featureType 5 gives 5, "" and true, and any
 * other keys in it are dropped.
 */
package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * The sign-up screen's arguments: the feature it was opened for (109 unless given), the e-mail to
 * fill in ("" unless given) and whether the new account starts a trial (true unless given).
 */
public class RegistrationNavArgs implements NavArgs {
    private final Bundle arguments = new Bundle();

    /**
     * Instances come only from fromBundle or the Builder.
     */
    private RegistrationNavArgs() {
    }

    public static RegistrationNavArgs fromBundle(Bundle bundle) {
        RegistrationNavArgs result = new RegistrationNavArgs();
        result.arguments.putInt("featureType", bundle.getInt("featureType", 109));
        result.arguments.putString("email", bundle.getString("email", ""));
        result.arguments.putBoolean("needTrialAccount", bundle.getBoolean("needTrialAccount", true));
        return result;
    }

    public int getFeatureType() {
        return arguments.getInt("featureType", 109);
    }

    public String getEmail() {
        return arguments.getString("email", "");
    }

    public boolean getNeedTrialAccount() {
        return arguments.getBoolean("needTrialAccount", true);
    }

    /**
     * The result is a new Bundle holding the same entries, so a caller that changes it does not
     * change these arguments.
     */
    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    /**
     * The Builder starts from an empty bundle, so anything not set reads as its default through
     * the getters, and the e-mail stays "".
     */
    public static class Builder {
        private final RegistrationNavArgs args = new RegistrationNavArgs();

        public Builder setFeatureType(int featureType) {
            args.arguments.putInt("featureType", featureType);
            return this;
        }

        public Builder setNeedTrialAccount(boolean needTrialAccount) {
            args.arguments.putBoolean("needTrialAccount", needTrialAccount);
            return this;
        }

        public RegistrationNavArgs build() {
            return args;
        }
    }
}
