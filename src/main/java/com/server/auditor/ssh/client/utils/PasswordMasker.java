package com.server.auditor.ssh.client.utils;

import android.text.Editable;

/**
 * Shows a secret without its characters: one bullet for each.
 */
public final class PasswordMasker {

    private PasswordMasker() {
    }

    public static String mask(String password) {
        if (password == null) {
            return null;
        }
        StringBuilder masked = new StringBuilder(password.length());
        for (int i = 0; i < password.length(); i++) {
            masked.append('\u2022');
        }
        return masked.toString();
    }

    /** The text as an editable a text field takes. */
    public static Editable toEditable(String text) {
        return Editable.Factory.getInstance().newEditable(text);
    }
}
