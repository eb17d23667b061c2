package com.server.auditor.ssh.client.navigation;

/**
 * Events posted on the event bus for hardware-keyboard shortcuts.
 */
public final class HotkeyEvents {

    private HotkeyEvents() {
    }

    /** The "new item" shortcut: the shown section creates a new item. */
    public static class NewItemEvent {
    }
}
