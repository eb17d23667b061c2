package com.server.auditor.ssh.client.ssh.terminal.resources;

/**
 * Handed to the terminal's configuration at start; one per process.
 */
public final class TerminalFontProvider {

    private static final TerminalFontProvider INSTANCE = new TerminalFontProvider();

    private TerminalFontProvider() {
    }

    public static TerminalFontProvider getInstance() {
        return INSTANCE;
    }
}
