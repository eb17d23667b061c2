package com.server.auditor.ssh.client.utils;

/**
 * The switch of the expired team trial screens of subscribed users: on in this build.
 */
public final class FeatureToggleHelper {

    public boolean isEnabled() {
        return true;
    }
}
