/*
 * Builds the navigation action from the groups picker to the sharing-process screen. It carries
 * the picked group ids under the key that screen reads.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SharingNavDirections;

/**
 * From the groups picker to sharing the groups picked.
 */
public class ShareMultipleGroupsWithSearchDirections {

    /**
     * Private because the class holds only its static factory.
     */
    private ShareMultipleGroupsWithSearchDirections() {
    }

    public static NavDirections actionShareMultipleGroupsWithSearchToMultipleGroupSharingProcessFragment(long[] groupIds) {
        Bundle bundle = new Bundle();
        bundle.putLongArray(SharingProcessFragment.GROUP_IDS, groupIds);
        return new SharingNavDirections(R.id.action_shareMultipleGroupsWithSearch_to_multipleGroupSharingProcessFragment, bundle);
    }
}
