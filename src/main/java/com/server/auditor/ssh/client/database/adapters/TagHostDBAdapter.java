/*
 * Ties DbAdapterAbstract to the DBHelper.TAG_HOSTS table and turns each cursor row into a
 * TagHostDBModel through its single override. All other operations are inherited from the base
 * class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

public class TagHostDBAdapter extends DbAdapterAbstract<TagHostDBModel> {

    public TagHostDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.TAG_HOSTS);
    }

    @Override
    protected TagHostDBModel createItemFromCursor(Cursor cursor) {
        return new TagHostDBModel(cursor);
    }
}
