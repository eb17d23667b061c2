package com.server.auditor.ssh.client.app;

import android.content.SharedPreferences;

/**
 * A key-value repository with the SharedPreferences surface; callers assign it where
 * SharedPreferences is expected.
 */
public interface KeyValueRepository extends SharedPreferences {
}
