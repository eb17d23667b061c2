package com.server.auditor.ssh.client.common;

/**
 * How a section lays out its items; the ordinal is what is stored as the last chosen mode.
 */
public enum ViewMode {
    LIST_MODE, GRID_MODE
}
