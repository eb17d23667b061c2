package com.server.auditor.ssh.client.utils.sync;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItemActionHelper;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.util.List;

/**
 * Follows the group the Hosts section shows: the toolbar's subtitle names the open group.
 */
public class GroupSharingRequest {

    private final Activity activity;

    public GroupSharingRequest(Activity activity, HostItemActionHelper.OnGroupSelectedListener groupSelectedListener,
                               SyncServiceHelper syncServiceHelper) {
        this.activity = activity;
    }

    public void onGroupsChanged(List<GroupDBModel> groups, Long parentId, boolean canGoBack) {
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
}
