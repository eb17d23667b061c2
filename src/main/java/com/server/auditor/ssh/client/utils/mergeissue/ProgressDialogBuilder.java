/*
 * show and dismiss share the one dialog field, and isShowing reads it; a builder can be shown
 * again after dismiss.
 */
package com.server.auditor.ssh.client.utils.mergeissue;

import android.content.Context;
import android.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * A non-cancelable dialog with a spinner and one message.
 */
public class ProgressDialogBuilder {

    private final String message;
    private AlertDialog dialog;

    public ProgressDialogBuilder(String message) {
        this.message = message;
    }

    public void show(Context activity) {
        // Closing any earlier dialog first keeps repeated show calls from stacking dialogs.
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden, so isShowing then returns
        // false.
        dialog = null;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
