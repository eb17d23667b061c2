package com.server.auditor.ssh.client.utils.mergeissue;

import android.app.AlertDialog;
import android.view.View;

import com.server.auditor.ssh.client.R;

/**
 * Fills an alert dialog builder for the app's confirmation and error dialogs.
 */
public class ErrorDialogBuilder {

    private final AlertDialog.Builder builder;

    public ErrorDialogBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public AlertDialog.Builder withView(View view) {
        return builder.setView(view);
    }

    public AlertDialog.Builder setupLogoutDialog() {
        return builder.setTitle(R.string.logout_dialog_title).setMessage(R.string.logout_dialog_message);
    }

    public AlertDialog.Builder getLogoutConfirmationBuilder() {
        return setupLogoutDialog();
    }
}
