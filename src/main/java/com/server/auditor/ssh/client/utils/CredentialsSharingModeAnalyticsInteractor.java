/*
 * Reports the sharing screen's analytics events: screen opened, closed, sharing-mode chosen and
 * credentials-sharing mode, each sent through the AnalyticsTracker singleton. Counts and a
 * credentials level for a chosen group are worked out by walking the group tree through the
 * database adapters taken from AppDependencies. Each credential check follows one chain: group or
 * host, then its SSH or Telnet config id, then the config-identity link, then the IdentityDBModel,
 * whose username, password and SSH key decide the result. The single mutable field is the flag
 * that keeps the screen-opened event to one report per instance, and equals, hashCode and toString
 * use only that flag.
 */
package com.server.auditor.ssh.client.utils;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.ShareModel;
import com.server.auditor.ssh.client.navigation.CredentialsSharingActivity;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.TrackerEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable and not synchronized, since trackSharingScreenOpened reads and writes the flag with no
 * locking; each public tracking method works on its own and needs no particular call order.
 */
public final class CredentialsSharingModeAnalyticsInteractor {

    private final GroupDBAdapter groupDBAdapter;
    private final HostsDBAdapter hostsDBAdapter;
    private final SshConfigIdentityDBAdapter sshConfigIdentityDBAdapter;
    private final TelnetConfigIdentityDBAdapter telnetConfigIdentityDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    /**
     * Gives getSharedItemsCount both the selected share model used as the filter and the logic
     * that collects and picks a group's items.
     */
    private final SharingHelper filterModel;
    /**
     * Becomes true on the first trackSharingScreenOpened call and nothing here sets it back, so
     * later calls on the same instance send nothing.
     */
    private boolean isSharingScreenOpenedSent;

    /**
     * Passing true builds an instance that will never report the screen as opened, which lets a
     * caller carry over a flag that was already sent. Every adapter is fetched from
     * AppDependencies once here and kept for the life of the instance.
     */
    public CredentialsSharingModeAnalyticsInteractor(boolean isSharingScreenOpenedSent) {
        this.isSharingScreenOpenedSent = isSharingScreenOpenedSent;
        groupDBAdapter = AppDependencies.getInstance().getGroupDbAdapter();
        hostsDBAdapter = AppDependencies.getInstance().getHostsDbAdapter();
        sshConfigIdentityDBAdapter = AppDependencies.getInstance().getSshConfigIdentityDbAdapter();
        telnetConfigIdentityDBAdapter = AppDependencies.getInstance().getTelnetConfigIdentityDbAdapter();
        identityDBAdapter = AppDependencies.getInstance().getIdentityDbAdapter();
        // All constructor parameters take their default values
        filterModel = new SharingHelper();
    }

    /**
     * Starts with the flag false, so the first trackSharingScreenOpened call sends its event.
     */
    public CredentialsSharingModeAnalyticsInteractor() {
        this(false);
    }

    /**
     * Keeps nothing on this instance; the mode goes straight to the tracker on every call, with no
     * de-duplication.
     */
    public void setCredentialsSharingMode(TrackerEvents.CredentialsSharingMode credentialsSharingMode) {
        AnalyticsTracker.getInstance().reportCredentialsSharingMode(credentialsSharingMode);
    }

    /**
     * A localId of -1 skips the group lookup in getSharedItemsCount and reports a count of 0.
     */
    public void trackSharingScreenOpened(long localId) {
        if (!isSharingScreenOpenedSent) {
            // The flag is set before the count is worked out, so if the database work throws, the
            // event is still treated as sent and later calls will not retry it.
            isSharingScreenOpenedSent = true;
            int sharedItemsCount = getSharedItemsCount(localId);
            AnalyticsTracker.getInstance().reportSharingScreenOpened(sharedItemsCount);
        }
    }

    /**
     * Leaves isSharingScreenOpenedSent as it is, so opening the screen again on the same instance
     * is not reported again.
     */
    public void trackSharingClosed() {
        AnalyticsTracker.getInstance().reportSharingScreenClosed();
    }

    public void trackSharingMode(long localId, String sharingMode) {
        // -1 stands for "no group" and skips every database walk. For any other id the total adds
        // the non-deleted hosts of the whole subtree to the SharingHelper item count. For example,
        // 5 hosts in the tree and 7 items to share report 12.
        int shareItemsCount = (localId == -1L) ? 0 : countHostsInGroupTree(localId) + getSharedItemsCount(localId);
        // Stays null, not 0, when the activity's rule says this mode does not count such hosts,
        // and the null is passed on to the tracker as is. Only when counting applies does -1 give
        // 0.
        Integer hostsWithoutCredentials = CredentialsSharingActivity.Companion.shouldCountHostsWithoutCredentials(sharingMode)
                ? (localId == -1L ? 0 : countHostsWithoutCredentials(localId))
                : null;
        // Worked out for every call whatever the mode; for -1 the result is NO_CREDENTIALS.
        TrackerEvents.SharingCredentialsLevel credentialsShared = getSharingCredentialsLevel(localId);

        AnalyticsTracker.getInstance().reportSharingModeSelected(
                sharingMode,
                shareItemsCount,
                hostsWithoutCredentials,
                credentialsShared
        );
    }

    // Strongest credentials level found in the group, its subgroups and their hosts
    private TrackerEvents.SharingCredentialsLevel getSharingCredentialsLevel(long localId) {
        // The ranking is HARD, then SOFT, then INVESTIGATION_REQUIRED, then this default. SOFT can
        // replace INVESTIGATION_REQUIRED, but not the other way round.
        TrackerEvents.SharingCredentialsLevel sharingCredentialsLevel = TrackerEvents.SharingCredentialsLevel.NO_CREDENTIALS;
        if (localId != -1L) {
            // Unlike countHostsWithoutCredentials, this takes the full tree, including groups that
            // carry their own identity config.
            List<GroupDBModel> listGroupDBModel = collectGroupTree(localId);
            List<HostDBModel> listHostDBModel = new ArrayList<>();
            for (GroupDBModel group : listGroupDBModel) {
                // A hard group returns at once, before the hosts of any later group are fetched or
                // looked at.
                if (hasGroupHardCredentials(group)) {
                    return TrackerEvents.SharingCredentialsLevel.HARD_CREDENTIALS;
                } else if (hasGroupSoftCredentials(group)) {
                    sharingCredentialsLevel = TrackerEvents.SharingCredentialsLevel.SOFT_CREDENTIALS;
                } else if (sharingCredentialsLevel != TrackerEvents.SharingCredentialsLevel.SOFT_CREDENTIALS && isInvestigationRequired(group)) {
                    sharingCredentialsLevel = TrackerEvents.SharingCredentialsLevel.INVESTIGATION_REQUIRED;
                }
                // Hosts are gathered during the group pass and checked only once every group has
                // been looked at, so group credentials always count before host credentials.
                List<HostDBModel> hosts = hostsDBAdapter.getItemsListByGroupId(group.getIdInDatabase());
                listHostDBModel.addAll(hosts);
            }
            // Applies the same ranking to the hosts. Example: hosts in the order [investigation,
            // soft, none] end at SOFT, because the none host changes nothing.
            for (HostDBModel host : listHostDBModel) {
                if (hasHostHardCredentials(host)) {
                    return TrackerEvents.SharingCredentialsLevel.HARD_CREDENTIALS;
                } else if (hasHostSoftCredentials(host)) {
                    sharingCredentialsLevel = TrackerEvents.SharingCredentialsLevel.SOFT_CREDENTIALS;
                } else if (sharingCredentialsLevel != TrackerEvents.SharingCredentialsLevel.SOFT_CREDENTIALS && isHostInvestigationRequired(host)) {
                    sharingCredentialsLevel = TrackerEvents.SharingCredentialsLevel.INVESTIGATION_REQUIRED;
                }
            }
        }
        // Reached only when neither pass found hard credentials.
        return sharingCredentialsLevel;
    }

    // Groups with their own identity config are skipped together with their subgroups
    private List<GroupDBModel> collectGroupsRecursively(long localId) {
        // The recursion passes each subgroup's getIdInDatabase() value back into getItemByLocalId,
        // so it depends on those two ids matching.
        var parentGroup = groupDBAdapter.getItemByLocalId(localId);
        List<GroupDBModel> listGroupDBModel = new ArrayList<>();
        // When the root group has its own identity config, the list comes back empty and
        // countHostsWithoutCredentials returns 0.
        if (!hasGroupIdentityConfig(parentGroup)) {
            listGroupDBModel.add(parentGroup);

            var listSubGroups = groupDBAdapter.getItemsListByGroupId(parentGroup.getIdInDatabase());
            for (var group : listSubGroups) {
                listGroupDBModel.addAll(collectGroupsRecursively(group.getIdInDatabase()));
            }
        }
        return listGroupDBModel;
    }

    /**
     * Depth-first and preorder: the parent first, then each subgroup's whole subtree. No subtree
     * is cut off, whatever its config.
     */
    private List<GroupDBModel> collectGroupTree(long localId) {
        var parentGroup = groupDBAdapter.getItemByLocalId(localId);
        List<GroupDBModel> listGroupDBModel = new ArrayList<>();
        listGroupDBModel.add(parentGroup);

        List<GroupDBModel> listSubGroup = groupDBAdapter.getItemsListByGroupId(parentGroup.getIdInDatabase());
        for (GroupDBModel group : listSubGroup) {
            listGroupDBModel.addAll(collectGroupTree(group.getIdInDatabase()));
        }
        return listGroupDBModel;
    }

    /**
     * The count for a group is the length of what SharingHelper picks from that group's content,
     * filtered by its currently selected share model.
     */
    private int getSharedItemsCount(long localId) {
        int sharedItemCount = 0;
        if (localId != -1L) {
            GroupDBModel group = groupDBAdapter.getItemByLocalId(localId);
            ShareModel shareModel = filterModel.getSelectedShareModel();
            // A new ShareModel collects the group content on each call, so results from earlier
            // calls do not pile up.
            ShareModel shareModelResult = new ShareModel();
            filterModel.collectGroupContent(group, shareModelResult, shareModel);
            // The true flag is passed to getItemsToShare as is; only the length of the array it
            // returns is used.
            sharedItemCount = filterModel.getItemsToShare(shareModelResult, shareModel, true).length;
        }
        return sharedItemCount;
    }

    /**
     * Counts hosts that have no SSH or Telnet identity link, and only in groups that have none
     * themselves. Example: root without config holding hosts A (linked) and B (not), plus a
     * subgroup with a config holding host C: only B is counted, giving 1.
     */
    private int countHostsWithoutCredentials(long localId) {
        List<GroupDBModel> listOfGroup = collectGroupsRecursively(localId);
        List<HostDBModel> listHostDBModel = new ArrayList<>();
        for (var group : listOfGroup) {
            var hosts = hostsDBAdapter.getItemsListByGroupId(group.getIdInDatabase());
            for (HostDBModel currentHost : hosts) {
                // A config id that has no identity link counts as no config, so such a host is
                // still counted.
                if (!hasHostIdentityConfig(currentHost)) {
                    listHostDBModel.add(currentHost);
                }
            }
        }
        return listHostDBModel.size();
    }

    /**
     * Recursive sum of each group's non-deleted host count. Example: a root with 2 hosts and one
     * subgroup with 3 gives 5. Unlike the credential checks, no group is skipped for having a
     * config.
     */
    private int countHostsInGroupTree(long localId) {
        GroupDBModel currentGroup = groupDBAdapter.getItemByLocalId(localId);
        int count = hostsDBAdapter.getItemsCountWhichNotDeleted(currentGroup.getIdInDatabase());
        List<GroupDBModel> subGroups = groupDBAdapter.getItemsListByGroupId(currentGroup.getIdInDatabase());
        for (GroupDBModel subGroup : subGroups) {
            count += countHostsInGroupTree(subGroup.getIdInDatabase());
        }

        return count;
    }

    /**
     * A group needs investigation when an identity is linked but its username is empty while a
     * password or SSH key is set. The SSH side is checked first; the Telnet side is checked only
     * if the SSH side returned nothing.
     */
    private boolean isInvestigationRequired(GroupDBModel groupDBModel) {
        if (groupDBModel.getSshConfigId() != null) {
            SshConfigIdentityDBModel sshConfigIdentityDBModel =
                    sshConfigIdentityDBAdapter.findItemBySshConfigId(groupDBModel.getSshConfigId());
            if (sshConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(sshConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    boolean isIdentitySshKeyEmpty = identityDBModel.getSshKeyId() == null;
                    // Example: username "" with an SSH key set gives true; username "" with no
                    // password and no key gives false here and in the other two checks, so it
                    // leaves the level unchanged.
                    if ((isIdentityUsernameEmpty && !isIdentityPasswordEmpty) || (isIdentityUsernameEmpty && !isIdentitySshKeyEmpty)) {
                        return true;
                    }
                }
            }
        }

        // Telnet identities have no SSH key check; only an empty username with a non-empty
        // password counts.
        if (groupDBModel.getTelnetConfigId() != null) {
            TelnetConfigIdentityDBModel telnetConfigIdentityDBModel = telnetConfigIdentityDBAdapter
                    .findItemByTelnetConfigId(groupDBModel.getTelnetConfigId());
            if (telnetConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(telnetConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    if (isIdentityUsernameEmpty && !isIdentityPasswordEmpty) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only the presence of an identity link counts here; the identity's fields are never read, so
     * even an all-empty identity counts as a config.
     */
    private boolean hasGroupIdentityConfig(GroupDBModel groupDBModel) {
        SshConfigIdentityDBModel sshConfigIdentityDBModel = (groupDBModel.getSshConfigId() != null) ? sshConfigIdentityDBAdapter.findItemBySshConfigId(groupDBModel.getSshConfigId()) : null;
        TelnetConfigIdentityDBModel telnetConfigIdentityDBModel = (groupDBModel.getTelnetConfigId() != null) ? telnetConfigIdentityDBAdapter.findItemByTelnetConfigId(groupDBModel.getTelnetConfigId()) : null;
        return (sshConfigIdentityDBModel != null) || (telnetConfigIdentityDBModel != null);
    }

    /**
     * Hard means a username together with a secret. On SSH, the secret is a password or an SSH
     * key; on Telnet, only a password.
     */
    private boolean hasGroupHardCredentials(GroupDBModel groupDBModel) {
        if (groupDBModel.getSshConfigId() != null) {
            SshConfigIdentityDBModel sshConfigIdentityDBModel =
                    sshConfigIdentityDBAdapter.findItemBySshConfigId(groupDBModel.getSshConfigId());
            if (sshConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(sshConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    boolean isIdentitySshKeyEmpty = identityDBModel.getSshKeyId() == null;
                    // Example: username "root", empty password, SSH key set gives true. Username
                    // "root" with neither a password nor a key falls through to the soft check.
                    if ((!isIdentityUsernameEmpty && !isIdentityPasswordEmpty) || (!isIdentityUsernameEmpty && !isIdentitySshKeyEmpty)) {
                        return true;
                    }
                }
            }
        }

        if (groupDBModel.getTelnetConfigId() != null) {
            TelnetConfigIdentityDBModel telnetConfigIdentityDBModel = telnetConfigIdentityDBAdapter
                    .findItemByTelnetConfigId(groupDBModel.getTelnetConfigId());
            if (telnetConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(telnetConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    // Either protocol qualifying is enough, so a group with a soft SSH identity
                    // and a full Telnet identity is still hard.
                    if (!isIdentityUsernameEmpty && !isIdentityPasswordEmpty) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Soft means a username with no secret at all. These cases never overlap with the hard ones,
     * so each group falls into at most one of hard or soft.
     */
    private boolean hasGroupSoftCredentials(GroupDBModel groupDBModel) {
        if (groupDBModel.getSshConfigId() != null) {
            SshConfigIdentityDBModel sshConfigIdentityDBModel =
                    sshConfigIdentityDBAdapter.findItemBySshConfigId(groupDBModel.getSshConfigId());
            if (sshConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(sshConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    boolean isIdentitySshKeyEmpty = identityDBModel.getSshKeyId() == null;
                    // All three conditions must hold: a username, an empty password and no SSH key
                    // id.
                    if (!isIdentityUsernameEmpty && isIdentityPasswordEmpty && isIdentitySshKeyEmpty) {
                        return true;
                    }
                }
            }
        }

        if (groupDBModel.getTelnetConfigId() != null) {
            TelnetConfigIdentityDBModel telnetConfigIdentityDBModel = telnetConfigIdentityDBAdapter
                    .findItemByTelnetConfigId(groupDBModel.getTelnetConfigId());
            if (telnetConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(telnetConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    // Telnet has no key field, so a username with an empty password is enough.
                    if (!isIdentityUsernameEmpty && isIdentityPasswordEmpty) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same rules as isInvestigationRequired, applied to a host's own SSH and Telnet config ids.
     */
    private boolean isHostInvestigationRequired(HostDBModel hostDBModel) {
        if (hostDBModel.getSshConfigId() != null) {
            SshConfigIdentityDBModel sshConfigIdentityDBModel =
                    sshConfigIdentityDBAdapter.findItemBySshConfigId(hostDBModel.getSshConfigId());
            if (sshConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(sshConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    boolean isIdentitySshKeyEmpty = identityDBModel.getSshKeyId() == null;
                    if ((isIdentityUsernameEmpty && !isIdentityPasswordEmpty) || (isIdentityUsernameEmpty && !isIdentitySshKeyEmpty)) {
                        return true;
                    }
                }
            }
        }

        if (hostDBModel.getTelnetConfigId() != null) {
            TelnetConfigIdentityDBModel telnetConfigIdentityDBModel = telnetConfigIdentityDBAdapter
                    .findItemByTelnetConfigId(hostDBModel.getTelnetConfigId());
            if (telnetConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(telnetConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    if (isIdentityUsernameEmpty && !isIdentityPasswordEmpty) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same test as hasGroupIdentityConfig: only the config-to-identity link must exist.
     */
    private boolean hasHostIdentityConfig(HostDBModel hostDBModel) {
        SshConfigIdentityDBModel sshConfigIdentityDBModel = (hostDBModel.getSshConfigId() != null) ? sshConfigIdentityDBAdapter.findItemBySshConfigId(hostDBModel.getSshConfigId()) : null;
        TelnetConfigIdentityDBModel telnetConfigIdentityDBModel = (hostDBModel.getTelnetConfigId() != null) ? telnetConfigIdentityDBAdapter.findItemByTelnetConfigId(hostDBModel.getTelnetConfigId()) : null;
        return (sshConfigIdentityDBModel != null) || (telnetConfigIdentityDBModel != null);
    }

    /**
     * Same username-plus-secret rules as hasGroupHardCredentials, read from the host's own
     * configs; inherited group settings are not looked at.
     */
    private boolean hasHostHardCredentials(HostDBModel hostDBModel) {
        if (hostDBModel.getSshConfigId() != null) {
            SshConfigIdentityDBModel sshConfigIdentityDBModel =
                    sshConfigIdentityDBAdapter.findItemBySshConfigId(hostDBModel.getSshConfigId());
            if (sshConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(sshConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    boolean isIdentitySshKeyEmpty = identityDBModel.getSshKeyId() == null;
                    if ((!isIdentityUsernameEmpty && !isIdentityPasswordEmpty) || (!isIdentityUsernameEmpty && !isIdentitySshKeyEmpty)) {
                        return true;
                    }
                }
            }
        }

        if (hostDBModel.getTelnetConfigId() != null) {
            TelnetConfigIdentityDBModel telnetConfigIdentityDBModel = telnetConfigIdentityDBAdapter
                    .findItemByTelnetConfigId(hostDBModel.getTelnetConfigId());
            if (telnetConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(telnetConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    if (!isIdentityUsernameEmpty && !isIdentityPasswordEmpty) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same username-without-secret rules as hasGroupSoftCredentials, for a single host.
     */
    private boolean hasHostSoftCredentials(HostDBModel hostDBModel) {
        if (hostDBModel.getSshConfigId() != null) {
            SshConfigIdentityDBModel sshConfigIdentityDBModel =
                    sshConfigIdentityDBAdapter.findItemBySshConfigId(hostDBModel.getSshConfigId());
            if (sshConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(sshConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    boolean isIdentitySshKeyEmpty = identityDBModel.getSshKeyId() == null;
                    if (!isIdentityUsernameEmpty && isIdentityPasswordEmpty && isIdentitySshKeyEmpty) {
                        return true;
                    }
                }
            }
        }

        if (hostDBModel.getTelnetConfigId() != null) {
            TelnetConfigIdentityDBModel telnetConfigIdentityDBModel = telnetConfigIdentityDBAdapter
                    .findItemByTelnetConfigId(hostDBModel.getTelnetConfigId());
            if (telnetConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(telnetConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    boolean isIdentityUsernameEmpty = identityDBModel.getUsername().length() == 0;
                    boolean isIdentityPasswordEmpty = identityDBModel.getPassword().length() == 0;
                    if (!isIdentityUsernameEmpty && isIdentityPasswordEmpty) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Two instances are equal whenever their flags match, even though each fetches its own
     * adapters and SharingHelper.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CredentialsSharingModeAnalyticsInteractor)) {
            return false;
        }
        CredentialsSharingModeAnalyticsInteractor interactor = (CredentialsSharingModeAnalyticsInteractor) other;
        return isSharingScreenOpenedSent == interactor.isSharingScreenOpenedSent;
    }

    @Override
    public int hashCode() {
        // Matches equals: only the flag goes into the hash, so there are just two hash values.
        return isSharingScreenOpenedSent ? 1 : 0;
    }

    @Override
    public String toString() {
        return "CredentialsSharingModeAnalyticsInteractor(isSharingScreenOpenedSent=" + isSharingScreenOpenedSent + ")";
    }
}
