package com.server.auditor.ssh.client.widget;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Tells that the sync service no longer accepts this version of the app.
 */
public class OutdatedAppDialog {

    private final Activity activity;

    public OutdatedAppDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.outdated_app_title)
                .setMessage(R.string.outdated_app_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
