/*
 * Deletes an SSH key, first asking for confirmation when remote hosts still use it. deleteKey
 * groups hosts by key id and either shows a dialog listing the hosts using the key or deletes at
 * once. Only the dialog's positive button leads to a deletion. Deletion first detaches the key
 * from every non-deleted identity, pushing each changed identity through the identity API adapter.
 * It then deletes the key model through the key API adapter and can call the callback, so
 * setCallback must run before any deletion that notifies.
 */
package com.server.auditor.ssh.client.fragments.sshkeydelete;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.utils.mergeissue.ErrorDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class SshKeyDeleter {

    private DeleteCallback callback;

    private SshKeyDBAdapter sshKeyDbAdapter;
    private SshKeyApiAdapter sshKeyApiAdapter;
    private AlertDialog.Builder dialogBuilder;

    public SshKeyDeleter(AlertDialog.Builder dialogBuilder) {
        AppDependencies appDependencies = AppDependencies.getInstance();
        this.sshKeyDbAdapter = appDependencies.getSshKeyDbAdapter();
        this.sshKeyApiAdapter = appDependencies.getSshKeyApiAdapter();
        this.dialogBuilder = dialogBuilder;
    }

    @Nullable
    private List<Connection> getConnectionsForKey(int localId) {
        // Builds a map from key id to the hosts using it over all hosts, then returns only the
        // entry for localId, or null when no host uses that key.
        SparseArray<List<Connection>> result = new SparseArray<>();

        List<Host> allHosts = AppDependencies.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        for (Host host : allHosts) {
            Authentication authentication = null;
            // Only remote hosts are checked; other host types never block a deletion.
            if (host.getHostType() == HostType.remote) {
                authentication = host.getSafeSshProperties().getIdentity();
            }
            if (authentication != null && authentication.getSshKey() != null) {
                // SparseArray keys are ints, so the database id is narrowed to int here.
                int keyLocalId = (int) authentication.getSshKey().getIdInDatabase();
                List<Connection> connectionsBuffer = result.get(keyLocalId);
                if (connectionsBuffer == null) {
                    connectionsBuffer = new ArrayList<>();
                    result.put(keyLocalId, connectionsBuffer);
                }

                connectionsBuffer.add(host);
            }
        }

        return result.get(localId);
    }

    /**
     * The positive button always deletes with notification on, whatever notifyCallback was passed
     * to deleteKey; any other button only closes the dialog.
     */
    private void onDeleteConfirmed(SshKeyItem sshKey, DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                deleteSshKey(sshKey.getLocalId(), true);
                break;
            case AlertDialog.BUTTON_NEGATIVE:
            default:
                break;
        }
        dialog.cancel();
        dialog.dismiss();
    }

    public void deleteSshKey(long keyLocalId, boolean notifyCallback) {
        List<IdentityDBModel> allIdentities = AppDependencies.getInstance().getIdentityDbAdapter().getItemListWhichNotDeleted();
        for (IdentityDBModel identity : allIdentities) {
            // Detaching happens before the key is deleted, so no remaining identity keeps pointing
            // at a missing key.
            if (identity.getSshKeyId() != null && identity.getSshKeyId().equals(keyLocalId)) {
                identity.setSshKeyId(null);
                AppDependencies.getInstance().getIdentityApiAdapter().putItem(identity);
            }
        }

        // The stored model is looked up by local id and handed to the API adapter for deletion.
        SshKeyDBModel model = (SshKeyDBModel) sshKeyDbAdapter.getItemByLocalId(keyLocalId);
        sshKeyApiAdapter.deleteItem(model);

        if (notifyCallback) {
            callback.onDeleted();
        }
    }

    public DeleteCallback getCallback() {
        return callback;
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    public void deleteKey(SshKeyItem sshKey, boolean notifyCallback) {
        if (sshKey == null) {
            throw new IllegalArgumentException("I can not delete null ssh key");
        }

        List<Connection> connectionsList = getConnectionsForKey(sshKey.getLocalId());

        // Example: a key used by two hosts opens a dialog naming both; OK deletes and notifies,
        // Cancel leaves everything unchanged. With no hosts the key is deleted directly.
        if (connectionsList != null && !connectionsList.isEmpty()) {
            ErrorDialogBuilder builder = new ErrorDialogBuilder(dialogBuilder);

            DialogInterface.OnClickListener listener = (dialog, which) -> onDeleteConfirmed(sshKey, dialog, which);

            builder
                    .withTitleAndConnections(sshKey.getTitle(), connectionsList)
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .create()
                    .show();
        } else {
            deleteSshKey(sshKey.getLocalId(), notifyCallback);
        }
    }

    /**
     * Called after a deletion completes when notification was requested.
     */
    public interface DeleteCallback {
        void onDeleted();
    }

}
