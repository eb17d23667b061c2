package com.server.auditor.ssh.client.navigation;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * From the "don't share credentials" info screen to the success screen of that mode.
 */
public class DoNotShareCredentialsInfoFragmentDirections {

    private DoNotShareCredentialsInfoFragmentDirections() {
    }

    public static NavDirections actionDoNotShareCredentialsInfoToSuccessCredentialsSharing(String groupName, int hostsCount, long groupId) {
        return SharingNavDirections.toSuccess(R.id.action_do_not_share_credentials_info_to_success_credentials_sharing,
                "no_credentials_sharing", groupName, hostsCount, groupId);
    }
}
