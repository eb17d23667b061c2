package com.server.auditor.ssh.client.fragments;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Used by ConfirmAccessDialog, which also turns off cancel and outside taps.
 */
public final class NonCancelableBottomSheetDialog extends BottomSheetDialog {
    NonCancelableBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    // Back presses are ignored so the dialog stays open
    @Override
    public void onBackPressed() {
    }
}
