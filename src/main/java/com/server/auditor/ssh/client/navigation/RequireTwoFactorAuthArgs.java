/*
 * Holds the navigation argument "action" in a map. It can be read from a Bundle, written back to
 * one, or made with Builder. Both fromBundle and Builder reject a missing or null action with
 * IllegalArgumentException, so getAction on an instance made through them returns a non-null
 * string.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Typed access to the destination's argument "action" (required, non-null).
 */
public class RequireTwoFactorAuthArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private RequireTwoFactorAuthArgs() {
    }

    public static RequireTwoFactorAuthArgs fromBundle(Bundle bundle) {
        RequireTwoFactorAuthArgs __result = new RequireTwoFactorAuthArgs();
        // The class loader is set before reading so that the bundle can unparcel its values.
        bundle.setClassLoader(RequireTwoFactorAuthArgs.class.getClassLoader());
        if (bundle.containsKey("action")) {
            String action = bundle.getString("action");
            if (action == null) {
                throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("action", action);
        } else {
            // The argument has no default value, so a bundle without the key cannot be read.
            throw new IllegalArgumentException("Required argument \"action\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getAction() {
        return (String) arguments.get("action");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // The guard writes nothing if the key is absent. With the checks in fromBundle and
        // Builder, it is always present.
        if (arguments.containsKey("action")) {
            __result.putString("action", (String) arguments.get("action"));
        }
        return __result;
    }

    public static class Builder {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public Builder(String action) {
            if (action == null) {
                throw new IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("action", action);
        }

        public RequireTwoFactorAuthArgs build() {
            RequireTwoFactorAuthArgs result = new RequireTwoFactorAuthArgs();
            // The builder's map is copied, so building again later does not change instances
            // already built.
            result.arguments.putAll(this.arguments);
            return result;
        }
    }
}
