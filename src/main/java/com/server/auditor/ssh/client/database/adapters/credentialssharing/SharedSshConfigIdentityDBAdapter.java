package com.server.auditor.ssh.client.database.adapters.credentialssharing;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.utils.EncryptionHelper;

/**
 * Links of SSH configs to identities shared with the team.
 */
public class SharedSshConfigIdentityDBAdapter extends DbAdapterAbstract<SharedSshConfigIdentityDBModel> {

    /**
     * Kept for the team's credential encryption; EncryptionHelper.isEnabled() tells whether it is on.
     */
    private final EncryptionHelper encryptionHelper;

    public SharedSshConfigIdentityDBAdapter(ContentResolver contentResolver, EncryptionHelper encryptionHelper) {
        super(contentResolver, DBHelper.SHARED_SSH_CONFIG_IDENTITIES);
        this.encryptionHelper = encryptionHelper;
    }

    @Override
    protected SharedSshConfigIdentityDBModel createItemFromCursor(Cursor cursor) {
        return new SharedSshConfigIdentityDBModel(cursor);
    }

    /**
     * The not deleted shared link of the config to its identity, or null.
     */
    public SharedSshConfigIdentityDBModel findItemBySshConfigId(Long sshConfigId) {
        if (sshConfigId == null) {
            return null;
        }
        return getFirstItem("ssh_config_id = ? AND " + NOT_DELETED, new String[]{String.valueOf(sshConfigId)});
    }
}
