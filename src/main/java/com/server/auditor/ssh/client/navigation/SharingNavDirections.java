package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavDirections;

/**
 * An action of the sharing graphs with its arguments.
 */
public class SharingNavDirections implements NavDirections {

    private final int actionId;
    private final Bundle arguments;

    public SharingNavDirections(int actionId, Bundle arguments) {
        this.actionId = actionId;
        this.arguments = arguments;
    }

    @Override
    public int getActionId() {
        return actionId;
    }

    @Override
    public Bundle getArguments() {
        return arguments;
    }

    /**
     * The success screen's arguments: the group and the sharing mode chosen.
     */
    static SharingNavDirections toSuccess(int actionId, String sharingMode, String groupName, int hostsCount, long groupId) {
        Bundle bundle = com.server.auditor.ssh.client.CommonSharingArgs.toBundle(groupName, hostsCount, groupId);
        bundle.putString("sharingMode", sharingMode);
        return new SharingNavDirections(actionId, bundle);
    }
}
