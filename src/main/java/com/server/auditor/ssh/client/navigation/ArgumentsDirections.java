package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

/**
 * A navigation action with the arguments its destination reads, as the hand-written
 * {@code *Directions} classes hand them out.
 */
public final class ArgumentsDirections implements NavDirections {
    private final int actionId;
    private final Bundle arguments;

    public ArgumentsDirections(int actionId, Bundle arguments) {
        this.actionId = actionId;
        this.arguments = arguments;
    }

    @Override
    public int getActionId() {
        return actionId;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
        return arguments;
    }

    /** The two-factor screen's arguments; the token is the identity provider's, "" for none. */
    public static Bundle twoFactorCode(String email, String encodedPasswordHex, String firebaseToken) {
        Bundle arguments = new Bundle();
        arguments.putString("email", email);
        arguments.putString("encodedPasswordHex", encodedPasswordHex);
        arguments.putString("firebaseToken", firebaseToken);
        return arguments;
    }
}
