package com.server.auditor.ssh.client.fragments.hostngroups;

/**
 * Told when a list row's checked state changes; the second value is the flip animation's
 * duration in milliseconds.
 */
public interface CheckedChangeListener {
    void onCheckedChanged(boolean checked, long animationDuration);
}
