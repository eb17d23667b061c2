package com.server.auditor.ssh.client.utils;

import android.view.KeyEvent;

/**
 * Hotkeys are key-downs with Ctrl and Shift held together (e.g. Ctrl+Shift+1 for the first
 * section).
 */
public final class KeyEventUtils {

    private KeyEventUtils() {
    }

    public static boolean isHotkeyEvent(KeyEvent event) {
        return event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.isCtrlPressed()
                && event.isShiftPressed();
    }
}
