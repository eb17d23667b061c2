package com.server.auditor.ssh.client.fragments;

/**
 * Posted by a screen that wants the drawer swipe enabled or locked while it shows.
 */
public class FragmentVisibilityEvent {

    public final boolean drawerEnabled;

    public FragmentVisibilityEvent(boolean drawerEnabled) {
        this.drawerEnabled = drawerEnabled;
    }
}
