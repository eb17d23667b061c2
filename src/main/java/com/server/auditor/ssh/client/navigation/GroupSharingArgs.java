/*
 * Rebuilds the required group name, host count and group id from a Bundle, such as the one
 * CredentialsSharingDirections builds, into a read-only value object. The private constructor
 * leaves fromBundle as the only way to get an instance. fromBundle either fills all three entries
 * or throws, so the getters' unboxing casts never see null. An extra sharingMode entry in the
 * Bundle is ignored.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class GroupSharingArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private GroupSharingArgs() {
    }

    public static GroupSharingArgs fromBundle(Bundle bundle) {
        GroupSharingArgs __result = new GroupSharingArgs();
        // Sets this class's loader on the Bundle before reading. Android needs this to unparcel
        // values whose classes the default loader cannot find.
        bundle.setClassLoader(GroupSharingArgs.class.getClassLoader());
        // Keys are checked in the order groupName, hostsCount, groupId, so the first missing key
        // decides the exception message. A groupName key present with a null value also throws.
        if (bundle.containsKey("groupName")) {
            String groupName;
            groupName = bundle.getString("groupName");
            if (groupName == null) {
                throw new IllegalArgumentException("Argument \"groupName\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("groupName", groupName);
        } else {
            throw new IllegalArgumentException("Required argument \"groupName\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("hostsCount")) {
            int hostsCount;
            hostsCount = bundle.getInt("hostsCount");
            __result.arguments.put("hostsCount", hostsCount);
        } else {
            throw new IllegalArgumentException("Required argument \"hostsCount\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("groupId")) {
            long groupId;
            groupId = bundle.getLong("groupId");
            __result.arguments.put("groupId", groupId);
        } else {
            throw new IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public long getGroupId() {
        return (long) arguments.get("groupId");
    }

    @SuppressWarnings("unchecked")
    public String getGroupName() {
        return (String) arguments.get("groupName");
    }

    @SuppressWarnings("unchecked")
    public int getHostsCount() {
        return (int) arguments.get("hostsCount");
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        // As in the directions class, each argument is compared by key presence and then by value.
        // hashCode folds the long id by XOR-ing its two halves and uses the same fields, so equal
        // objects hash alike.
        GroupSharingArgs that = (GroupSharingArgs) object;
        if (this.arguments.containsKey("groupName") != that.arguments.containsKey("groupName")) {
            return false;
        }
        if (getGroupName() != null ? !getGroupName().equals(that.getGroupName()) : that.getGroupName() != null) {
            return false;
        }
        if (this.arguments.containsKey("hostsCount") != that.arguments.containsKey("hostsCount")) {
            return false;
        }
        if (getHostsCount() != that.getHostsCount()) {
            return false;
        }
        if (this.arguments.containsKey("groupId") != that.arguments.containsKey("groupId")) {
            return false;
        }
        if (getGroupId() != that.getGroupId()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getGroupName() != null ? getGroupName().hashCode() : 0);
        result = 31 * result + getHostsCount();
        result = 31 * result + (int) (getGroupId() ^ (getGroupId() >>> 32));
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
        return "ShareCredentialsInfoFragmentArgs{"
                + "groupName=" + getGroupName()
                + ", hostsCount=" + getHostsCount()
                + ", groupId=" + getGroupId()
                + "}";
    }
}
