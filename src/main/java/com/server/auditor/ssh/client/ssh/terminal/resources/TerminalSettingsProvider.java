package com.server.auditor.ssh.client.ssh.terminal.resources;

/**
 * Handed to the terminal's configuration at start; one per process.
 */
public final class TerminalSettingsProvider {

    private static final TerminalSettingsProvider INSTANCE = new TerminalSettingsProvider();

    private TerminalSettingsProvider() {
    }

    public static TerminalSettingsProvider getInstance() {
        return INSTANCE;
    }
}
