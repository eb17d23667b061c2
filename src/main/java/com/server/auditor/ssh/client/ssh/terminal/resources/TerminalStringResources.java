package com.server.auditor.ssh.client.ssh.terminal.resources;

/**
 * Handed to the terminal's configuration at start; one per process.
 */
public final class TerminalStringResources {

    private static final TerminalStringResources INSTANCE = new TerminalStringResources();

    private TerminalStringResources() {
    }

    public static TerminalStringResources getInstance() {
        return INSTANCE;
    }
}
