package com.server.auditor.ssh.client.utils.sorting;

/**
 * List orders; the constant name is what is stored in preferences.
 */
public enum SortType {
    ByName,
    ByDate
}
