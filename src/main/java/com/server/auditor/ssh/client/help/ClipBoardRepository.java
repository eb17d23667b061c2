/*
 * Looks up the system clipboard and builds plain-text clips.
 */
package com.server.auditor.ssh.client.help;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * The device's clipboard and the clips put on it.
 */
public final class ClipBoardRepository {
    private final Context context;

    public ClipBoardRepository(Context context) {
        // Only the application context is kept, so the repository holds no Activity.
        this.context = context.getApplicationContext();
    }

    public ClipboardManager getClipboardManager() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public ClipData createClipData(String label, String text) {
        return ClipData.newPlainText(label, text);
    }
}
