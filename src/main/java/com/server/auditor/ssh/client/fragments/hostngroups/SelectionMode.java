package com.server.auditor.ssh.client.fragments.hostngroups;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.deeplink.DeepLinkConnection;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The Hosts section: the groups and hosts of the open group (the top level at first). A group
 * opens inside the list (a long press edits it); back goes up one level and, at the top, lets the activity handle it.
 */
public class SelectionMode extends TitledFragment {

    private HostItemActionHelper hostItemActionHelper;
    private GroupActionListener groupActionListener;
    private Long currentGroupId;

    public void setHostItemActionHelper(HostItemActionHelper hostItemActionHelper) {
        this.hostItemActionHelper = hostItemActionHelper;
    }

    public void setGroupActionListener(GroupActionListener groupActionListener) {
        this.groupActionListener = groupActionListener;
    }

    public void showGroup(Long groupId) {
        currentGroupId = groupId;
        refreshItems();
    }

    /**
     * True when the list is at the top level, so the activity should handle back itself.
     */
    public boolean handleBackPressed() {
        if (currentGroupId == null) {
            return true;
        }
        GroupDBModel group = AppDependencies.getInstance().getGroupDbAdapter().getItemByLocalId(currentGroupId);
        showGroup(group != null ? group.getParentGroupId() : null);
        return false;
    }

    /**
     * Starts a session to the link's host, user and port (the protocol's default when the link
     * has none).
     */
    public void openDeepLink(DeepLinkConnection link) {
        ConnectionType type = "telnet".equals(link.getScheme()) ? ConnectionType.telnet : ConnectionType.ssh;
        Identity identity = new Identity(0L, "", link.getUsername(), link.getPassword(), null, false, false);
        Integer port = link.getPort() > 0 ? link.getPort() : null;
        Host host = new Host(null, link.getHost(), link.getHost(), null, type, new SshProperties(port, identity));
        TerminalConnectionManager.startTerminalSession(requireActivity(), host);
    }

    @Override
    protected void onBindItems() {
        List<GroupDBModel> groups = new ArrayList<>();
        for (GroupDBModel group : AppDependencies.getInstance().getGroupDbAdapter().getItemListWhichNotDeleted()) {
            if (sameGroup(group.getParentGroupId(), currentGroupId)) {
                groups.add(group);
            }
        }
        if (currentGroupId != null) {
            addItem("↑ " + getString(R.string.up_to_parent), v -> handleBackPressed());
        }
        for (GroupDBModel group : groups) {
            addItem(group.getTitle(), v -> {
                if (hostItemActionHelper != null) {
                    hostItemActionHelper.onGroupClick(group.getIdInDatabase());
                } else {
                    showGroup(group.getIdInDatabase());
                }
            }).setOnLongClickListener(v -> {
                if (groupActionListener != null) {
                    groupActionListener.onEditGroup(group);
                }
                return true;
            });
        }
        for (HostDBModel host : AppDependencies.getInstance().getHostsDbAdapter().getItemListWhichNotDeleted()) {
            if (sameGroup(host.getGroupId(), currentGroupId)) {
                String title = host.getTitle() != null && !host.getTitle().isEmpty() ? host.getTitle() : host.getAddress();
                addItem(title, v -> {
                    if (hostItemActionHelper != null) {
                        hostItemActionHelper.onHostClick(host.getIdInDatabase());
                    }
                });
            }
        }
        if (groupActionListener != null) {
            groupActionListener.onGroupsChanged(groups, currentGroupId, currentGroupId != null);
        }
    }

    private static boolean sameGroup(Long a, Long b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int getTitleResId() {
        return R.string.hosts;
    }
}
