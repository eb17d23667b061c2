package com.server.auditor.ssh.client.navigation;

/**
 * Events by which the main screen asks the shown section to act.
 */
public final class NavigationEvents {

    private NavigationEvents() {
    }

    /**
     * Asks the shown section to open quick connect.
     */
    public static class QuickConnectEvent {
    }
}
