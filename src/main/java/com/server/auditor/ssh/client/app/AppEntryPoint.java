package com.server.auditor.ssh.client.app;

/**
 * The application component's entry point; nothing is read through it.
 */
public interface AppEntryPoint {
}
