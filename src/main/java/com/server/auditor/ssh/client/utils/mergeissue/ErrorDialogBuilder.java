package com.server.auditor.ssh.client.utils.mergeissue;

import android.app.AlertDialog;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.List;

/**
 * Fills an alert dialog builder for the app's confirmation and error dialogs, e.g. the warnings
 * shown before a destructive action.
 */
public class ErrorDialogBuilder {

    private final AlertDialog.Builder dialogBuilder;

    public ErrorDialogBuilder(AlertDialog.Builder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    /**
     * Names the item and lists the hosts that still use it, one alias per line.
     */
    public AlertDialog.Builder withTitleAndConnections(String title, List<Connection> connections) {
        StringBuilder message = new StringBuilder(dialogBuilder.getContext().getString(R.string.item_used_by_hosts));
        for (Connection connection : connections) {
            message.append('\n').append(connection.getAlias());
        }
        return dialogBuilder.setTitle(title).setMessage(message);
    }

    public AlertDialog.Builder withView(View view) {
        return dialogBuilder.setView(view);
    }

    /**
     * A sign-in the service blocked; the code, when it gave one, is named in the message.
     */
    public AlertDialog.Builder withErrorCode(Integer errorCode) {
        String message = errorCode == null
                ? dialogBuilder.getContext().getString(R.string.login_blocked_message)
                : dialogBuilder.getContext().getString(R.string.login_blocked_message_with_code, errorCode);
        return dialogBuilder.setTitle(R.string.login_blocked_title).setMessage(message);
    }

    /** Same as {@link #withErrorCode}. */
    public AlertDialog.Builder setErrorCode(Integer errorCode) {
        return withErrorCode(errorCode);
    }

    /** Same as {@link #withErrorCode}. */
    public AlertDialog.Builder withMessageId(Integer errorCode) {
        return withErrorCode(errorCode);
    }

    /** Same as {@link #withErrorCode}. */
    public AlertDialog.Builder setSignInBlockedMessage(Integer errorCode) {
        return withErrorCode(errorCode);
    }

    public AlertDialog.Builder setupLogoutDialog() {
        return dialogBuilder.setTitle(R.string.logout_dialog_title).setMessage(R.string.logout_dialog_message);
    }

    public AlertDialog.Builder getLogoutConfirmationBuilder() {
        return setupLogoutDialog();
    }
}
