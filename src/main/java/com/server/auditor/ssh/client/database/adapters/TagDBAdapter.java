/*
 * Ties DbAdapterAbstract to the DBHelper.TAGS table and turns each cursor row into a TagDBModel
 * through its only override. Everything else is inherited from the base class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.TagDBModel;

public class TagDBAdapter extends DbAdapterAbstract<TagDBModel> {

    public TagDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.TAGS);
    }

    @Override
    protected TagDBModel createItemFromCursor(Cursor cursor) {
        return new TagDBModel(cursor);
    }
}
