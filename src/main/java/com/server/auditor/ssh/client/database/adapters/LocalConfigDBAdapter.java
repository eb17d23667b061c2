/*
 * Connects the generic DbAdapterAbstract to the DBHelper.LOCAL_CONFIGS table. Its single override
 * builds a LocalConfigDBModel from each cursor row, and every other operation is inherited
 * unchanged.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.LocalConfigDBModel;

public class LocalConfigDBAdapter extends DbAdapterAbstract<LocalConfigDBModel> {

    public LocalConfigDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.LOCAL_CONFIGS);
    }

    @Override
    protected LocalConfigDBModel createItemFromCursor(Cursor cursor) {
        return new LocalConfigDBModel(cursor);
    }
}
