/*
 * Receives secret keys as a SecretKeyListener and passes each one to the shared AppSettings
 * instance.
 */
package com.server.auditor.ssh.client.sessionkeys;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.secretkey.SecretKeyListener;

import javax.crypto.SecretKey;

public class SessionSecretKeyStore implements SecretKeyListener {
    @Override
    public void storeSecretKey(SecretKey key) {
        AppSettings.getInstance().setSecretKey(key);
    }
}
