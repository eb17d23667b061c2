package com.server.auditor.ssh.client.utils;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.navigation.CredentialsSharingActivity;

/**
 * How a shared group shares its credentials: "credentials_sharing", "no_credentials_sharing" or
 * "multikey".
 */
public class SharingModeInfo {

    public static final String NO_CREDENTIALS_SHARING = "no_credentials_sharing";

    /**
     * The group's own mode, else the mode of the nearest parent group that has one; a group with
     * none shares no credentials.
     */
    public String getSharingMode(GroupDBModel group) {
        GroupDBModel current = group;
        while (current != null) {
            if (current.getSharingMode() != null) {
                return current.getSharingMode();
            }
            Long parentId = current.getParentGroupId();
            current = parentId != null ? AppDependencies.getInstance().getGroupDbAdapter().getItemByLocalId(parentId) : null;
        }
        return NO_CREDENTIALS_SHARING;
    }

    /**
     * Whether the group's mode shares the credentials with the team.
     */
    public boolean sharesCredentials(GroupDBModel group) {
        return CredentialsSharingActivity.Companion.isCredentialsSharingDestination(getSharingMode(group));
    }
}
