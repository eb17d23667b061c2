/*
 * Receives the groups now shown, with their parent id and back-navigation flag, and requests to
 * edit a group.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.List;

public interface GroupActionListener {
    void onGroupsChanged(List<GroupDBModel> groups, Long parentId, boolean canGoBack);

    void onEditGroup(GroupDBModel group);
}
