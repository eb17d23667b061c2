package com.server.auditor.ssh.client.crypto.secretkey;

import javax.crypto.SecretKey;

/**
 * Receives the session's secret key once it is derived.
 */
public interface SecretKeyListener {
    void storeSecretKey(SecretKey key);
}
