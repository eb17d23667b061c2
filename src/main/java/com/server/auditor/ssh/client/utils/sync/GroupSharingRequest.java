package com.server.auditor.ssh.client.utils.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItemActionHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.ShareModel;
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper;
import com.server.auditor.ssh.client.navigation.CredentialsSharingActivity;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Follows the group the Hosts section shows (the toolbar's subtitle names the open group) and
 * starts the group actions of sharing: sharing a group, choosing how it shares its credentials,
 * sharing several groups or snippets, and moving hosts into a group. When one ends, the hosts list
 * shows the open group again and, where something changed, a sync sends it.
 */
public class GroupSharingRequest {

    /**
     * The credentials-sharing mode choice; its result codes name the mode.
     */
    public static final int REQUEST_SHARING_MODE = 780;
    public static final int REQUEST_SHARE_FEATURE = 781;

    private static final String[] SHARING_MODES = {"credentials_sharing", "no_credentials_sharing", "multikey"};

    private final Activity activity;
    private final HostItemActionHelper.OnGroupSelectedListener groupSelectedListener;
    private final SyncServiceHelper syncServiceHelper;
    private Long openGroupId;

    public GroupSharingRequest(Activity activity, HostItemActionHelper.OnGroupSelectedListener groupSelectedListener,
                               SyncServiceHelper syncServiceHelper) {
        this.activity = activity;
        this.groupSelectedListener = groupSelectedListener;
        this.syncServiceHelper = syncServiceHelper;
    }

    /**
     * From a context that may be no screen (the application's): nothing is started from it.
     */
    public GroupSharingRequest(Context context, HostItemActionHelper.OnGroupSelectedListener groupSelectedListener,
                               SyncServiceHelper syncServiceHelper) {
        this(context instanceof Activity ? (Activity) context : null, groupSelectedListener, syncServiceHelper);
    }

    /** The group the Hosts screen shows, or null at the top. */
    public Long getOpenGroupId() {
        return openGroupId;
    }

    public void onGroupsChanged(List<GroupDBModel> groups, Long parentId, boolean canGoBack) {
        openGroupId = parentId;
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        String title = null;
        if (parentId != null) {
            for (GroupDBModel group : groups) {
                if (parentId == group.getIdInDatabase()) {
                    title = group.getTitle();
                }
            }
        }
        actionBar.setSubtitle(title);
    }

    /**
     * Shares the group with the team, moving in first the hosts its hosts connect through. Without
     * an account, sharing it starts a team trial.
     */
    public void shareGroup(GroupDBModel group) {
        if (activity == null) {
            return;
        }
        if (!AppSettings.getInstance().isLoggedIn()) {
            activity.startActivityForResult(new Intent(activity, FragmentNavigationContainerActivity.class)
                    .setAction("teamTrialViaSharingFeature")
                    .putExtra("sharingGroupId", group.getIdInDatabase())
                    .putExtra("groupNameKey", group.getTitle())
                    .putExtra("sharingKey", "group"), REQUEST_SHARE_FEATURE);
            return;
        }
        GroupSharingActivity.Companion.startMoveGroupAndShare((FragmentActivity) activity, group);
    }

    /**
     * Opens the choice of how the shared group shares its credentials.
     */
    public void chooseSharingMode(GroupDBModel group) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CredentialsSharingActivity.class)
                .putExtra("groupId", group.getIdInDatabase())
                .putExtra("groupName", group.getTitle())
                .putExtra("hostsCount", countNestedHosts(group.getIdInDatabase()));
        activity.startActivityForResult(intent, REQUEST_SHARING_MODE);
    }

    public void shareGroups() {
        startFeature("multipleGroupSharingFeature");
    }

    public void shareSnippets() {
        startFeature("snippetSharingFeature");
    }

    private void startFeature(String action) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, FragmentNavigationContainerActivity.class).setAction(action), REQUEST_SHARE_FEATURE);
    }

    /**
     * Hosts moved into a shared group are shared with it; into any other group they only move.
     */
    public void moveHostsToGroup(Fragment fragment, GroupDBModel group, Long[] hostIds) {
        if (group.isShared()) {
            GroupSharingActivity.Companion.startMoveChainHosts(fragment, group, hostIds, hostIds);
        } else {
            GroupSharingActivity.Companion.startMoveChainHostsNotShare(fragment, group, hostIds);
        }
    }

    /**
     * A sharing mode chosen (result 1000, 1001 or 1002 with the group's id) is stored on the group,
     * whose content is shared again with the credentials as the mode says, and synced. Other
     * results of the sharing screens show the open group again.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARING_MODE && resultCode >= 1000 && resultCode <= 1002 && data != null) {
            GroupDBModel group = AppDependencies.getInstance().getGroupDbAdapter().getItemByLocalId(data.getLongExtra("groupId", -1L));
            if (group != null) {
                group.setSharingMode(SHARING_MODES[resultCode - 1000]);
                new SharingHelper().startSharing(group, true, new SharingHelper.PreSharingListener() {
                    @Override
                    public void onConfirmationRequired(Function0<Unit> continuation) {
                        continuation.invoke();
                    }

                    @Override
                    public void onHostsSelected(Long[] hostList, Function0<Unit> continuation) {
                        continuation.invoke();
                    }
                }, new SharingHelper.SharingErrorCallback() {
                    @Override
                    public void onError(String message) {
                        showOpenGroup();
                    }

                    @Override
                    public void onShared(ShareModel shareModel) {
                        syncServiceHelper.startFullSync();
                        showOpenGroup();
                    }
                });
            }
            return true;
        }
        if (requestCode == REQUEST_SHARE_FEATURE || requestCode == 777) {
            showOpenGroup();
            return true;
        }
        return false;
    }

    private void showOpenGroup() {
        if (groupSelectedListener != null) {
            groupSelectedListener.onGroupSelected(openGroupId);
        }
    }

    /**
     * The not deleted hosts in the group and all its subgroups.
     */
    public static int countNestedHosts(long groupId) {
        int count = AppDependencies.getInstance().getHostsDbAdapter().getItemsCountWhichNotDeleted(groupId);
        for (GroupDBModel subgroup : AppDependencies.getInstance().getGroupDbAdapter().getItemsListByGroupId(groupId)) {
            count += countNestedHosts(subgroup.getIdInDatabase());
        }
        return count;
    }
}
