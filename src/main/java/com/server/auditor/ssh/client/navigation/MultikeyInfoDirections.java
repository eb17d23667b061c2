package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * From the Multikey info screen to what Multikey needs, or to the success screen of that mode.
 */
public class MultikeyInfoDirections {

    private MultikeyInfoDirections() {
    }

    public static NavDirections actionMultikeyInfoToMultikeyUnavailable() {
        return new SharingNavDirections(R.id.action_multikey_info_to_multikey_unavailable, new Bundle());
    }

    public static NavDirections actionMultikeyInfoToSuccessCredentialsSharing(String groupName, int hostsCount, long groupId) {
        return SharingNavDirections.toSuccess(R.id.action_multikey_info_to_success_credentials_sharing,
                "multikey", groupName, hostsCount, groupId);
    }
}
