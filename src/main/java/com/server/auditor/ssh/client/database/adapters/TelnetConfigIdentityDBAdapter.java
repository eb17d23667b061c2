/*
 * Ties DbAdapterAbstract to the Telnet config identities table and maps its rows to
 * TelnetConfigIdentityDBModel. It adds one lookup that returns the not deleted row for a given
 * Telnet config id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;

public class TelnetConfigIdentityDBAdapter extends DbAdapterAbstract<TelnetConfigIdentityDBModel> {

    public TelnetConfigIdentityDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.TELNET_CONFIG_IDENTITIES);
    }

    @Override
    protected TelnetConfigIdentityDBModel createItemFromCursor(Cursor cursor) {
        return new TelnetConfigIdentityDBModel(cursor);
    }

    /**
     * The not deleted link of the Telnet config to its identity, or null.
     */
    public TelnetConfigIdentityDBModel findItemByTelnetConfigId(Long telnetConfigId) {
        // A null id returns null without touching the resolver. Otherwise the id is bound as a
        // string argument, and the telnet_config_id test is combined with NOT_DELETED before
        // getFirstItem runs the query.
        if (telnetConfigId == null) {
            return null;
        }
        return getFirstItem("telnet_config_id = ? AND " + NOT_DELETED, new String[]{String.valueOf(telnetConfigId)});
    }
}
