package com.server.auditor.ssh.client.app;

/**
 * Creates the key-value repositories the app keeps its settings in.
 */
public interface RepositoryProvider {
    KeyValueRepository createAppLockRepository();

    KeyValueRepository createTermiusKeyStorage();

    KeyValueRepository createLocalStorage();
}
