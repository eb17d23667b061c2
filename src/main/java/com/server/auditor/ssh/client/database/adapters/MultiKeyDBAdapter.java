/*
 * Maps rows of the DBHelper.MULTI_KEYS table to MultiKeyDBModel. It also turns the not deleted
 * rows into MultiKeyItem list entries that pair each label with an algorithm cut from the stored
 * public key.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.keymanager.MultiKeyItem;

import java.util.ArrayList;
import java.util.List;

public class MultiKeyDBAdapter extends DbAdapterAbstract<MultiKeyDBModel> {

    public MultiKeyDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.MULTI_KEYS);
    }

    @Override
    protected MultiKeyDBModel createItemFromCursor(Cursor cursor) {
        return new MultiKeyDBModel(cursor);
    }

    /**
     * The not deleted multi-keys, listed under the given name; the subtitle is the key's algorithm
     * (the first word of its OpenSSH public key).
     */
    public List<MultiKeyItem> getItemsForBaseAdapter(String name) {
        List<MultiKeyItem> items = new ArrayList<>();
        for (MultiKeyDBModel model : getItemListWhichNotDeleted()) {
            // A null key becomes the empty string. Trimming strips leading whitespace, so a space
            // that is found is never at index 0.
            String publicKey = model.getPublicKey() != null ? model.getPublicKey().trim() : "";
            int space = publicKey.indexOf(' ');
            // For "ssh-rsa AAAAB3 user" the space is at 7, giving "ssh-rsa". With no space (-1),
            // the whole trimmed key is used, which may be empty.
            String algorithm = space > 0 ? publicKey.substring(0, space) : publicKey;
            items.add(new MultiKeyItem(model.getLabel(), algorithm, name));
        }
        return items;
    }
}
