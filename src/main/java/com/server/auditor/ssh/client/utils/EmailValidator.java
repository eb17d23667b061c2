package com.server.auditor.ssh.client.utils;

import android.util.Patterns;

/**
 * Checks the form of an e-mail address (Android's address pattern).
 */
public final class EmailValidator {

    private EmailValidator() {
    }

    public static boolean isValid(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
