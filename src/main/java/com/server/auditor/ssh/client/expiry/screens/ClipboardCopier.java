/*
 * Puts a labelled piece of text on the system clipboard. The repository supplies both the Android
 * ClipboardManager and the ClipData built from the label and text, and copyToClipboard joins them
 * by setting that clip as the primary clip.
 */
package com.server.auditor.ssh.client.expiry.screens;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.server.auditor.ssh.client.help.ClipBoardRepository;

import kotlin.jvm.internal.Intrinsics;

public final class ClipboardCopier {
    private final ClipBoardRepository clipboardRepository;

    public ClipboardCopier(ClipBoardRepository clipBoardRepository) {
        Intrinsics.checkNotNullParameter(clipBoardRepository, "clipBoardRepository");
        this.clipboardRepository = clipBoardRepository;
    }

    public final void copyToClipboard(String label, String text) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(text, "text");

        ClipBoardRepository clipBoardRepository = this.clipboardRepository;

        ClipboardManager clipboardManager = clipBoardRepository.getClipboardManager();
        ClipData clip = clipboardRepository.createClipData(label, text);

        // setPrimaryClip replaces whatever the clipboard held before this call.
        clipboardManager.setPrimaryClip(clip);
    }
}
