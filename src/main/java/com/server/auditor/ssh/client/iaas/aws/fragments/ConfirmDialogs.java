/*
 * Two static helpers in a class that cannot be instantiated. One deletes stored AWS entries, and
 * the other shows a confirm dialog whose positive button runs the given listener.
 * showForgetCredentialsDialog only delegates to show, so both entry points behave the same way.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

/**
 * The confirmation before stored AWS keys are forgotten, and the forgetting itself.
 */
public final class ConfirmDialogs {

    private ConfirmDialogs() {
    }

    /**
     * Removes the stored keys, bucket name and region.
     */
    public static void clearAwsCredentials() {
        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();
        // The key names are AwsCredentialsViewModel's constants, and each entry is deleted with a
        // separate call.
        keyValueStorage.delete(AwsCredentialsViewModel.EC2_ACCESS_KEY_ID);
        keyValueStorage.delete(AwsCredentialsViewModel.EC2_SECRET_KEY);
        keyValueStorage.delete(AwsCredentialsViewModel.S3_BUCKET_NAME);
        keyValueStorage.delete(AwsCredentialsViewModel.S3_REGION_NAME);
    }

    public static void showForgetCredentialsDialog(Activity activity, DialogInterface.OnClickListener onConfirmed) {
        show(activity, onConfirmed);
    }

    public static void show(Activity activity, DialogInterface.OnClickListener onConfirmed) {
        // A null activity shows nothing, and the listener is never called.
        if (activity == null) {
            return;
        }
        // The cancel button has no listener, so cancelling only closes the dialog. The dialog is
        // shown at once and is not returned to the caller.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.forget_aws_credentials)
                .setMessage(R.string.forget_aws_credentials_message)
                .setPositiveButton(R.string.forget, onConfirmed)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
