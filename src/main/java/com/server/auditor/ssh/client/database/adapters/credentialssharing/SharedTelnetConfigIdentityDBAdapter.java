package com.server.auditor.ssh.client.database.adapters.credentialssharing;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.utils.EncryptionHelper;

/**
 * Links of Telnet configs to identities shared with the team.
 */
public class SharedTelnetConfigIdentityDBAdapter extends DbAdapterAbstract<SharedTelnetConfigIdentityDBModel> {

    /**
     * Kept for the team's credential encryption; EncryptionHelper.isEnabled() tells whether it is on.
     */
    private final EncryptionHelper encryptionHelper;

    public SharedTelnetConfigIdentityDBAdapter(ContentResolver contentResolver, EncryptionHelper encryptionHelper) {
        super(contentResolver, DBHelper.SHARED_TELNET_CONFIG_IDENTITIES);
        this.encryptionHelper = encryptionHelper;
    }

    @Override
    protected SharedTelnetConfigIdentityDBModel createItemFromCursor(Cursor cursor) {
        return new SharedTelnetConfigIdentityDBModel(cursor);
    }

    /**
     * The not deleted shared link of the config to its identity, or null.
     */
    public SharedTelnetConfigIdentityDBModel findItemByTelnetConfigId(Long telnetConfigId) {
        if (telnetConfigId == null) {
            return null;
        }
        return getFirstItem("telnet_config_id = ? AND " + NOT_DELETED, new String[]{String.valueOf(telnetConfigId)});
    }
}
