/*
 * Builds the NavDirections for the three ways out of the sharing mode choice. Each factory pairs
 * its own action id with the same group bundle, which CommonSharingArgs.toBundle builds from the
 * group's name, host count and id.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.CommonSharingArgs;
import com.server.auditor.ssh.client.R;

/**
 * From the sharing mode choice to the info screen of each mode, with the group.
 */
public class ChooseSharingModeDirections {

    /**
     * Private, so only the static factories are used.
     */
    private ChooseSharingModeDirections() {
    }

    /**
     * The three factories differ only in their action id, so another mode needs one more method
     * with its own action.
     */
    public static NavDirections actionChooseSharingModeToDoNotShareCredentialsInfo(String groupName, int hostsCount, long groupId) {
        // The arguments go in the order name, count, id, which must match
        // CommonSharingArgs.toBundle's parameters.
        return new SharingNavDirections(R.id.action_choose_sharing_mode_to_do_not_share_credentials_info, CommonSharingArgs.toBundle(groupName, hostsCount, groupId));
    }

    public static NavDirections actionChooseSharingModeToShareCredentialsInfo(String groupName, int hostsCount, long groupId) {
        return new SharingNavDirections(R.id.action_choose_sharing_mode_to_share_credentials_info, CommonSharingArgs.toBundle(groupName, hostsCount, groupId));
    }

    public static NavDirections actionChooseSharingModeToMultikeyInfo(String groupName, int hostsCount, long groupId) {
        return new SharingNavDirections(R.id.action_choose_sharing_mode_to_multikey_info, CommonSharingArgs.toBundle(groupName, hostsCount, groupId));
    }
}
