package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;

/**
 * Text the screens show: a secret without its characters (one bullet for each), the app's version.
 */
public final class PasswordMasker {

    private PasswordMasker() {
    }

    /**
     * The installed app's version name; empty when the package manager does not know it.
     */
    public static String getCurrentAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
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
