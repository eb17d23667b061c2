/*
 * Checks a password against the stored key pair by decrypting it with a crypto system built from
 * that pair. The password bytes are saved to TermiusKeyStorage only if decryption succeeds. The
 * result is Boolean false when either key is missing, the crypto system reports an error on
 * creation, or decryption fails or yields null.
 */
package com.server.auditor.ssh.client.keyverify;

import com.crystalnix.termius.libtermius.crypto.Crypto;
import com.crystalnix.termius.libtermius.crypto.CryptoSystem;
import com.crystalnix.termius.libtermius.crypto.KeyPair;
import com.server.auditor.ssh.client.app.TermiusKeyStorage;
import com.server.auditor.ssh.client.crypto.CryptoParams;

import kotlin.coroutines.Continuation;

public final class TermiusKeyVerifier {

    private final TermiusKeyStorage termiusKeyStorage;

    public TermiusKeyVerifier(TermiusKeyStorage termiusKeyStorage) {
        this.termiusKeyStorage = termiusKeyStorage;
    }

    public final Object verifyKeyPair(String password, Continuation<? super Boolean> continuation) {
        byte[] publicKey = this.termiusKeyStorage.getPublicKey();
        byte[] privateKey = this.termiusKeyStorage.getPrivateKey();
        if (publicKey != null && privateKey != null) {
            CryptoSystem cryptoSystem = Crypto.Systems.FromKeyPair(new KeyPair(publicKey, privateKey));
            if (cryptoSystem.getLastError() == 0) {
                byte[] passwordBytes = CryptoParams.Companion.decode(password);
                byte[] decrypted = cryptoSystem.decrypt(passwordBytes);
                boolean isValid;
                // getLastErrorAndDispose both reports the decrypt error and releases the crypto
                // system. The error path below calls it too, so each path after creation calls it
                // once.
                if (cryptoSystem.getLastErrorAndDispose() == 0 && decrypted != null) {
                    isValid = true;
                } else {
                    isValid = false;
                }

                if (isValid) {
                    this.termiusKeyStorage.savePassword(passwordBytes);
                }

                return Boolean.valueOf(isValid);
            }
            cryptoSystem.getLastErrorAndDispose();
        }
        return Boolean.valueOf(false);
    }
}
