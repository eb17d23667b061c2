/*
 * Returns wall-clock milliseconds since the Unix epoch, which shift whenever the device clock is
 * changed.
 */
package com.server.auditor.ssh.client.interactors;

public final class ClockProvider {
    public final long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
