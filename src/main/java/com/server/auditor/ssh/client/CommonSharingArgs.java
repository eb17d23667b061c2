package com.server.auditor.ssh.client;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * The group a credentials-sharing screen is about: its name and host count, and its local id
 * (-1 for a group not stored yet).
 */
public class CommonSharingArgs implements NavArgs {

    private String groupName;
    private int hostsCount;
    private long groupId = -1L;

    protected CommonSharingArgs() {
    }

    public static CommonSharingArgs fromBundle(Bundle bundle) {
        return new CommonSharingArgs().read(bundle);
    }

    /**
     * Reads the keys the screens' directions write; a missing name or count throws.
     */
    protected <T extends CommonSharingArgs> T read(Bundle bundle) {
        bundle.setClassLoader(getClass().getClassLoader());
        if (!bundle.containsKey("groupName") || bundle.getString("groupName") == null) {
            throw new IllegalArgumentException("Required argument \"groupName\" is missing");
        }
        if (!bundle.containsKey("hostsCount")) {
            throw new IllegalArgumentException("Required argument \"hostsCount\" is missing");
        }
        groupName = bundle.getString("groupName");
        hostsCount = bundle.getInt("hostsCount");
        groupId = bundle.getLong("groupId", -1L);
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getHostsCount() {
        return hostsCount;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * The arguments as a bundle under the same keys.
     */
    public static Bundle toBundle(String groupName, int hostsCount, long groupId) {
        Bundle bundle = new Bundle();
        bundle.putString("groupName", groupName);
        bundle.putInt("hostsCount", hostsCount);
        bundle.putLong("groupId", groupId);
        return bundle;
    }
}
