package com.server.auditor.ssh.client.ssh.terminal.resources;

/**
 * Handed to the terminal's configuration at start; one per process.
 */
public final class TerminalColorResources {

    private static final TerminalColorResources INSTANCE = new TerminalColorResources();

    private TerminalColorResources() {
    }

    public static TerminalColorResources getInstance() {
        return INSTANCE;
    }
}
