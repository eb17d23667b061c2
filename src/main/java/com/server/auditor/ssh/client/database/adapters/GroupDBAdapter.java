/*
 * Binds the host_groups table to the shared adapter base, building a GroupDBModel from each cursor
 * row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.List;

public class GroupDBAdapter extends DbAdapterAbstract<GroupDBModel> {

    public GroupDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.GROUPS);
    }

    @Override
    protected GroupDBModel createItemFromCursor(Cursor cursor) {
        return new GroupDBModel(cursor);
    }

    /**
     * The direct, not deleted subgroups of the group.
     */
    public List<GroupDBModel> getItemsListByGroupId(long parentGroupId) {
        // Matches parent_group_id only, so grandchildren are not included. A group with no
        // children gives an empty list.
        return getItemListWhichNotDeleted("parent_group_id", parentGroupId);
    }
}
