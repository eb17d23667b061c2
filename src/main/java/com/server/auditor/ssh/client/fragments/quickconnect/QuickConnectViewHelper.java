package com.server.auditor.ssh.client.fragments.quickconnect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * Sets up a section's quick-connect bar: the command-line field shows what to type, and taps on
 * it go to the bar itself.
 */
public final class QuickConnectViewHelper {

    private QuickConnectViewHelper() {
    }

    public static void setup(View rootView, ViewGroup cliLayout) {
        if (cliLayout == null) {
            return;
        }
        TextView cliText = cliLayout.findViewById(R.id.quick_connect_cli_text);
        if (cliText != null) {
            cliText.setHint(R.string.quick_connect_cli_hint);
        }
        cliLayout.setClickable(false);
        cliLayout.setVisibility(View.VISIBLE);
    }
}
