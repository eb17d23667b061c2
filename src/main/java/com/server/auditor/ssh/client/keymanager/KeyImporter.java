package com.server.auditor.ssh.client.keymanager;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Opens the system file picker for a key file; the fragment gets the picked file under request
 * code 12.
 */
public class KeyImporter {

    private final Activity activity;
    private final Fragment fragment;

    public KeyImporter(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        fragment.startActivityForResult(Intent.createChooser(intent, null), 12);
    }
}
