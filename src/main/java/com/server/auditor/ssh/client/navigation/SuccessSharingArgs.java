/*
 * Reads the success screen's arguments from a Bundle into immutable fields. sharingMode is
 * required, while groupId may be missing.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * The sharing mode chosen and the group's local id, for the success screen.
 */
public class SuccessSharingArgs implements NavArgs {

    private final String sharingMode;
    private final long groupId;

    private SuccessSharingArgs(String sharingMode, long groupId) {
        this.sharingMode = sharingMode;
        this.groupId = groupId;
    }

    public static SuccessSharingArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(SuccessSharingArgs.class.getClassLoader());
        String sharingMode = bundle.getString("sharingMode");
        if (sharingMode == null) {
            // A bundle without sharingMode cannot be read and throws at once.
            throw new IllegalArgumentException("Required argument \"sharingMode\" is missing");
        }
        // A missing groupId does not throw. It reads as -1, so the screen gets -1 in place of a
        // group id.
        return new SuccessSharingArgs(sharingMode, bundle.getLong("groupId", -1L));
    }

    public String getSharingMode() {
        return sharingMode;
    }

    public long getGroupId() {
        return groupId;
    }
}
