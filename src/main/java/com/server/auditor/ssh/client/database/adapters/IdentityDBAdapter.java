/*
 * Reads the identities table and builds Identity objects, each carrying its row's SSH key model,
 * which is loaded through an SshKeyDBAdapter on the same resolver. It also detects duplicates
 * among not deleted identities.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IdentityDBAdapter extends DbAdapterAbstract<IdentityDBModel> {

    public IdentityDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.IDENTITIES);
    }

    @Override
    protected IdentityDBModel createItemFromCursor(Cursor cursor) {
        return new IdentityDBModel(cursor);
    }

    /**
     * The identity with its SSH key, or null when no row has that local id.
     */
    public Identity getApplicationModel(long localId) {
        IdentityDBModel model = getItemByLocalId(localId);
        return model != null ? toIdentity(model) : null;
    }

    /**
     * The keychain's identities: not deleted and visible, each with its SSH key.
     */
    public List<Identity> getItemsForBaseAdapter() {
        List<Identity> identities = new ArrayList<>();
        // Hidden identities (is_visible 0) stay out of this list, but they can still be loaded by
        // local id through getApplicationModel.
        for (IdentityDBModel model : getItemList("is_visible = 1 AND " + NOT_DELETED)) {
            identities.add(toIdentity(model));
        }
        return identities;
    }

    private Identity toIdentity(IdentityDBModel model) {
        SshKeyDBModel sshKey = null;
        // A null key id, or an id with no matching row, gives an Identity without a key.
        if (model.getSshKeyId() != null) {
            sshKey = new SshKeyDBAdapter(contentResolver).getItemByLocalId(model.getSshKeyId());
        }
        return new Identity(model.getIdInDatabase(), model.getTitle(), model.getUsername(),
                model.getPassword(), sshKey, model.isShared(), model.isVisible());
    }

    /**
     * True when another not deleted identity has the same title, username, password and key.
     */
    public boolean checkOnRepeatInNotDeletedItems(IdentityDBModel model) {
        for (IdentityDBModel item : getItemListWhichNotDeleted()) {
            // The row with the model's own local id is skipped, so an edited identity does not
            // match itself; a model whose local id matches no row is compared with every row.
            // Objects.equals counts two null usernames, passwords or keys as equal.
            if (item.getIdInDatabase() != model.getIdInDatabase()
                    && Objects.equals(item.getTitle(), model.getTitle())
                    && Objects.equals(item.getUsername(), model.getUsername())
                    && Objects.equals(item.getPassword(), model.getPassword())
                    && Objects.equals(item.getSshKeyId(), model.getSshKeyId())) {
                return true;
            }
        }
        return false;
    }
}
