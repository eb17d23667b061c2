/*
 * Both methods build, configure and show an AlertDialog at once and return nothing, so a caller
 * cannot dismiss the dialog later.
 */
package com.server.auditor.ssh.client.utils.mergeissue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;

/**
 * Dialogs shown when an item being saved already exists.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void showItemExistsDialog(Activity activity, DialogInterface.OnClickListener positiveListener) {
        // The cancel button has no listener, so it only closes the dialog; the save listener runs
        // on the positive button.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.item_exists_message)
                .setPositiveButton(R.string.save, positiveListener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The listener named cancelListener is attached to the only button, the positive OK.
     */
    public static void showKeyExistsDialog(Activity activity, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.key_exists_message)
                .setPositiveButton(R.string.ok, cancelListener)
                .show();
    }
}
