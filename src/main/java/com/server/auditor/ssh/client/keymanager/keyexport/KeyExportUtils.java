package com.server.auditor.ssh.client.keymanager.keyexport;

import android.app.Activity;
import android.content.Intent;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Hands a key's public part to another app: by e-mail, or to whatever app the user picks to put it
 * on a host.
 */
public final class KeyExportUtils {

    private KeyExportUtils() {
    }

    public static void exportViaEmail(Activity activity, SshKeyDBModel key) {
        if (key == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, key.getLabel());
        intent.putExtra(Intent.EXTRA_TEXT, key.getPublicKey());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void exportToHost(Activity activity, SshKeyDBModel key, int keyLocalId) {
        if (key == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, key.getLabel());
        intent.putExtra(Intent.EXTRA_TEXT, key.getPublicKey());
        intent.putExtra("idOfKeyOfDataBase", keyLocalId);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
