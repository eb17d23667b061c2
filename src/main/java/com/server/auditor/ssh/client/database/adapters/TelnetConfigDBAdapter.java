/*
 * Connects DbAdapterAbstract to the DBHelper.TELNET_CONFIGS table. Its single override builds a
 * TelnetRemoteConfigDBModel from each cursor row, and every other operation is inherited from the
 * base class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

public class TelnetConfigDBAdapter extends DbAdapterAbstract<TelnetRemoteConfigDBModel> {

    public TelnetConfigDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.TELNET_CONFIGS);
    }

    @Override
    protected TelnetRemoteConfigDBModel createItemFromCursor(Cursor cursor) {
        return new TelnetRemoteConfigDBModel(cursor);
    }
}
