/*
 * Carries the plan chooser's one boolean between a navigation Bundle and typed code. fromBundle
 * reads it under the key "planArgs", toBundle writes it back under the same key, and Builder makes
 * an instance without a bundle.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Typed access to the plan chooser's argument: whether the free (Basic) plan may be chosen.
 */
public class ChoosePlanFragmentArgs implements NavArgs {
    private final boolean planArgs;

    private ChoosePlanFragmentArgs(boolean planArgs) {
        this.planArgs = planArgs;
    }

    /**
     * A bundle without the key throws IllegalArgumentException.
     */
    public static ChoosePlanFragmentArgs fromBundle(Bundle bundle) {
        // The class loader is set before any read, so the bundle unparcels with this app's class
        // loader.
        bundle.setClassLoader(ChoosePlanFragmentArgs.class.getClassLoader());
        if (!bundle.containsKey("planArgs")) {
            throw new IllegalArgumentException("Required argument \"planArgs\" is missing and does not have an android:defaultValue");
        }
        // Bundle.getBoolean returns false for an absent key, so the containsKey check above is
        // what turns a missing value into an error instead of a silent false.
        return new ChoosePlanFragmentArgs(bundle.getBoolean("planArgs"));
    }

    public boolean getPlanArgs() {
        return planArgs;
    }

    /**
     * Round-trips with fromBundle: the key written here must match the one read there.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("planArgs", planArgs);
        return bundle;
    }

    public static class Builder {
        private final boolean planArgs;

        public Builder(boolean planArgs) {
            this.planArgs = planArgs;
        }

        public ChoosePlanFragmentArgs build() {
            return new ChoosePlanFragmentArgs(planArgs);
        }
    }
}
