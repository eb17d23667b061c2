/*
 * Base class for screens that list identities: subclasses supply onIdentityChosen, and
 * onItemChosen loads the application model for the chosen id and passes both to it. deleteItems
 * sends each selected row to the API adapter for deletion. deleteIdentities removes rows through
 * IdentityDeletionHelper instead and keeps shared rows when the user is not team owner. Both
 * methods skip ids equal to -1.
 */
package com.server.auditor.ssh.client.fragments.keychain;

import android.app.AlertDialog;
import android.content.Context;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.interfaces.ItemActionListener;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.utils.deletion.IdentityDeletionHelper;

public abstract class IdentityActionHelper implements ItemActionListener {

    private IdentityDBAdapter identityDb;
    private IdentityApiAdapter identityApi;

    protected IdentityActionHelper(IdentityApiAdapter identityApiAdapter,
                                   IdentityDBAdapter identityDBAdapter) {
        this.identityApi = identityApiAdapter;
        this.identityDb = identityDBAdapter;
    }

    @Override
    public void deleteItems(long[] models, boolean toArchive) {
        for (long id : models) {
            // Entries of -1 are skipped; every other id must match an existing local row.
            if (id != -1) {
                IdentityDBModel identityModel = identityDb.getItemByLocalId(id);
                identityApi.deleteItem(identityModel);
            }
        }
        AppDependencies.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onItemChosen(long identityId) {
        Identity identity = identityDb.getApplicationModel(identityId);
        onIdentityChosen(identityId, identity);
    }

    public abstract void onIdentityChosen(long identityId, Identity identity);

    void deleteIdentities(Context context, long[] idsInDatabase) {
        boolean hasShared = false;
        for (long id : idsInDatabase) {
            if (id != -1) {
                IdentityDBModel identityModel = identityDb.getItemByLocalId(id);
                // A shared row is kept for a user who is not team owner and is only flagged; every
                // other row is deleted.
                if (identityModel.isShared() && !AppSettings.getInstance().isTeamOwner()) {
                    hasShared = true;
                } else {
                    IdentityDeletionHelper.deleteIdentity(id);
                }
            }
        }
        // If any row was kept, the alert is shown and no sync starts; otherwise a full sync
        // follows the deletions.
        if (hasShared) {
            new AlertDialog.Builder(context)
                .setMessage(R.string.delete_shared_item_alert_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        } else {
            AppDependencies.getInstance().getSyncServiceHelper().startFullSync();
        }
    }
}
