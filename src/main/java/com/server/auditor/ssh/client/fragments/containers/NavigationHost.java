package com.server.auditor.ssh.client.fragments.containers;

import android.view.View;

/**
 * What a section fragment asks of the activity that hosts it.
 */
public interface NavigationHost {
    View findView(int id);

    void onQuickConnect(View view);

    void openSerialConnection();
}
