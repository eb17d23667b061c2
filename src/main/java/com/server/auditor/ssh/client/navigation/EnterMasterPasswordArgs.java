/*
 * Carries the required username between a navigation Bundle and typed code, keeping it in a raw
 * HashMap under the key "username". fromBundle and the Builder both reject a null or missing
 * value, so getUsername returns non-null for any instance they build. toBundle writes the key back
 * only if it is present.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Typed access to the destination's argument "username" (required, non-null).
 */
public class EnterMasterPasswordArgs implements NavArgs {
    /**
     * Raw map keyed by argument name whose values are Strings, which is why the accessors cast and
     * suppress unchecked warnings.
     */
    private final HashMap arguments = new HashMap();

    private EnterMasterPasswordArgs() {
    }

    public static EnterMasterPasswordArgs fromBundle(Bundle bundle) {
        EnterMasterPasswordArgs __result = new EnterMasterPasswordArgs();
        bundle.setClassLoader(EnterMasterPasswordArgs.class.getClassLoader());
        // There are two distinct failures, a key present with a null value and an absent key, and
        // both throw IllegalArgumentException.
        if (bundle.containsKey("username")) {
            String username = bundle.getString("username");
            if (username == null) {
                throw new IllegalArgumentException("Argument \"username\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("username", username);
        } else {
            throw new IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getUsername() {
        // Returns null only if the map lacks the key, which neither fromBundle nor Builder.build
        // allows.
        return (String) arguments.get("username");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // The guard matters only for an empty map; instances from fromBundle or build always hold
        // the key.
        if (arguments.containsKey("username")) {
            __result.putString("username", (String) arguments.get("username"));
        }
        return __result;
    }

    public static class Builder {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public Builder(String username) {
            if (username == null) {
                throw new IllegalArgumentException("Argument \"username\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("username", username);
        }

        public EnterMasterPasswordArgs build() {
            EnterMasterPasswordArgs result = new EnterMasterPasswordArgs();
            // Copies the builder's entries into a fresh instance, so each built instance has its
            // own map.
            result.arguments.putAll(this.arguments);
            return result;
        }
    }
}
