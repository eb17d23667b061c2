/*
 * Adapter for the SSH keys table that maps rows to SshKeyDBModel. It also turns the not deleted
 * keys into SshKeyItem list entries and checks whether a label is already in use.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;

import java.util.ArrayList;
import java.util.List;

public class SshKeyDBAdapter extends DbAdapterAbstract<SshKeyDBModel> {

    public SshKeyDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.SSH_KEYS);
    }

    @Override
    protected SshKeyDBModel createItemFromCursor(Cursor cursor) {
        return new SshKeyDBModel(cursor);
    }

    /**
     * The keychain's keys (not deleted).
     */
    public List<SshKeyItem> getStorageKeysItemListView() {
        List<SshKeyItem> items = new ArrayList<>();
        for (SshKeyDBModel model : getItemListWhichNotDeleted()) {
            // The long database id is narrowed to int for the item. Ids above Integer.MAX_VALUE
            // keep only their low 32 bits.
            items.add(new SshKeyItem((int) model.getIdInDatabase(), model.getLabel(), model.getKeyType(), model.isShared()));
        }
        return items;
    }

    /**
     * True when a not deleted key already has this label.
     */
    public boolean isSshKeyExists(String label) {
        // Only existence matters here: any matching row makes the result true. The label is bound
        // as a selection argument rather than spliced into the query text.
        return getFirstItem("label = ? AND " + NOT_DELETED, new String[]{label}) != null;
    }
}
