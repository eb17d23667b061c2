/*
 * Builds the navigation action that takes a shared group's name, host count and id to the success
 * screen after credentials sharing. The static factory is the only way to create the action. The
 * constructor stores the three values in a private map, and getArguments copies that map into a
 * Bundle for the navigation component, adding a sharingMode entry. The getters, equals, hashCode
 * and toString all read the same map, so its keys must match the Bundle keys everywhere they are
 * used.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public class CredentialsSharingDirections {
    public static ActionShareCredentialsInfoToSuccessCredentialsSharing actionToSuccessCredentialsSharing(
            String groupName, int hostsCount, long groupId) {
        return new ActionShareCredentialsInfoToSuccessCredentialsSharing(groupName, hostsCount, groupId);
    }

    public static class ActionShareCredentialsInfoToSuccessCredentialsSharing implements NavDirections {
        /**
         * Holds argument values keyed by their Bundle names. Only the constructor writes to it, so
         * after construction it always has groupName, hostsCount and groupId and never
         * sharingMode.
         */
        private final HashMap arguments = new HashMap();

        private ActionShareCredentialsInfoToSuccessCredentialsSharing(String groupName, int hostsCount, long groupId) {
            // Rejecting a null name here means getGroupName and the Bundle never carry null. The
            // int and long are boxed into the map as Integer and Long.
            if (groupName == null) {
                throw new IllegalArgumentException("Argument \"groupName\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("groupName", groupName);
            this.arguments.put("hostsCount", hostsCount);
            this.arguments.put("groupId", groupId);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The map never has a sharingMode entry, so the else branch runs and the Bundle gets
            // "credentials_sharing". getSharingMode reads the map and so returns null.
            if (arguments.containsKey("sharingMode")) {
                String sharingMode = (String) arguments.get("sharingMode");
                __result.putString("sharingMode", sharingMode);
            } else {
                __result.putString("sharingMode", "credentials_sharing");
            }
            // Each argument is copied only if present. GroupSharingArgs.fromBundle reads these
            // same three keys and throws if any is missing.
            if (arguments.containsKey("groupName")) {
                String groupName = (String) arguments.get("groupName");
                __result.putString("groupName", groupName);
            }
            if (arguments.containsKey("hostsCount")) {
                int hostsCount = (int) arguments.get("hostsCount");
                __result.putInt("hostsCount", hostsCount);
            }
            if (arguments.containsKey("groupId")) {
                long groupId = (long) arguments.get("groupId");
                __result.putLong("groupId", groupId);
            }
            return __result;
        }

        /**
         * The cast unboxes the stored Long; it never meets null because the constructor always
         * stores groupId.
         */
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

        @Override
        public int getActionId() {
            return R.id.action_share_credentials_info_to_success_credentials_sharing;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean equals(Object object) {

            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionShareCredentialsInfoToSuccessCredentialsSharing that = (ActionShareCredentialsInfoToSuccessCredentialsSharing) object;
            // For each argument, presence of the key is compared before its value, so an action
            // lacking a key never equals one that has it. The action id is compared last.
            if (this.arguments.containsKey("sharingMode") != that.arguments.containsKey("sharingMode")) {
                return false;
            }
            if (getSharingMode() != null ? !getSharingMode().equals(that.getSharingMode()) : that.getSharingMode() != null) {
                return false;
            }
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
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @SuppressWarnings("unchecked")
        public String getSharingMode() {
            return (String) arguments.get("sharingMode");
        }

        @Override
        public int hashCode() {

            // Mixes the same fields in the same order as equals with the multiply-by-31 scheme,
            // and a null sharingMode contributes 0.
            int result = 1;
            result = 31 * result + (getSharingMode() != null ? getSharingMode().hashCode() : 0);
            result = 31 * result + (getGroupName() != null ? getGroupName().hashCode() : 0);
            result = 31 * result + getHostsCount();
            // Folds the 64-bit id into an int by XOR-ing its high and low halves. For groupId
            // 0x100000002 the halves are 1 and 2, which give 3.
            result = 31 * result + (int) (getGroupId() ^ (getGroupId() >>> 32));
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public String toString() {
            return "ActionShareCredentialsInfoToSuccessCredentialsSharing(actionId="
                    + getActionId() + "){"
                    + "sharingMode=" + getSharingMode()
                    + ", groupName=" + getGroupName()
                    + ", hostsCount=" + getHostsCount()
                    + ", groupId=" + getGroupId()
                    + "}";
        }
    }

}
