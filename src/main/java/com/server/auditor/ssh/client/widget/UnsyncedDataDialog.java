/*
 * Builds a new AlertDialog on each show() call, with the given title, a fixed message and an OK
 * button that has no action of its own. The dismiss listener runs however the dialog closes,
 * whether by OK, back or an outside tap, and sets the icon alpha from an integer resource.
 */
package com.server.auditor.ssh.client.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;

/**
 * Tells the user that some data is not synced yet; closing it restores the menu item's full
 * opacity.
 */
public class UnsyncedDataDialog {

    private final Activity activity;
    private final String title;
    private final MenuItem menuItem;

    public UnsyncedDataDialog(Activity activity, String title, MenuItem menuItem) {
        this.activity = activity;
        this.title = title;
        this.menuItem = menuItem;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(R.string.unsynced_message)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    // Items without an icon are skipped.
                    if (menuItem.getIcon() != null) {
                        menuItem.getIcon().setAlpha(activity.getResources().getInteger(R.integer.save_item_alpha_100));
                    }
                })
                .show();
    }
}
