package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

public class SshConfigDBAdapter extends DbAdapterAbstract<SshRemoteConfigDBModel> {

    public SshConfigDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.SSH_CONFIGS);
    }

    @Override
    protected SshRemoteConfigDBModel createItemFromCursor(Cursor cursor) {
        return new SshRemoteConfigDBModel(cursor);
    }

    /**
     * Marks every not deleted SSH config of the signed-in user as changed, so the next sync sends
     * them all again (after keys and passwords sync is turned on). The table holds only that user's
     * configs, so userId selects nothing further. Returns the rows marked.
     */
    public int markTableAsUpdateFailed(long userId) {
        ContentValues values = new ContentValues();
        values.put(SyncableModel.COLUMN_STATUS, SyncableModel.STATUS_UPDATED);
        return contentResolver.update(uri, values, NOT_DELETED, null);
    }
}
