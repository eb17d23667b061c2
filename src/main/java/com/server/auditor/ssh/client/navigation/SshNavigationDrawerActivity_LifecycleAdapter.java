/*
 * Forwards lifecycle events from a LifecycleOwner to SshNavigationDrawerActivity, calling its
 * updateBottomNavigationViewVisibility on each resume.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SshNavigationDrawerActivity_LifecycleAdapter implements GeneratedAdapter {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity_LifecycleAdapter(SshNavigationDrawerActivity roomActivity) {
        this.activity = roomActivity;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Skips the catch-all pass and every event other than ON_RESUME. When a logger is given,
        // the call runs only if the logger approves that method name with call type 1.
        if (!onAny && event == Lifecycle.Event.ON_RESUME && (!hasLogger || logger.approveCall("updateBottomNavigationViewVisibility", 1))) {
            this.activity.updateBottomNavigationViewVisibility();
        }
    }
}
