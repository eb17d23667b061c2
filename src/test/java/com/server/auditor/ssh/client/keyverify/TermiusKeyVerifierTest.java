/*
 * Checks that the key verifier accepts only a secret sealed for the key pair held in storage, and
 * that it saves only that secret as the password. The test writes a fresh X25519 pair into
 * key-value storage and builds the verifier over it. It then passes two secrets made by sealedFor,
 * one sealed for an unrelated public key and one for the stored key. The verifier's suspending
 * method is called straight from Java with a do-nothing continuation, so each assertion reads the
 * call's direct return value and holds only if the call finishes without suspending.
 */
package com.server.auditor.ssh.client.keyverify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.crystalnix.termius.libtermius.crypto.Crypto;
import com.crystalnix.termius.libtermius.crypto.KeyPair;
import com.server.auditor.ssh.client.app.TermiusKeyStorage;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.CryptoParams;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class TermiusKeyVerifierTest {

    /**
     * Runs in the empty coroutine context and drops anything passed to resumeWith, so a result
     * delivered after a suspension would never reach the test.
     */
    private static final Continuation<Boolean> CALLER = new Continuation<Boolean>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
        }
    };

    @Test
    public void onlyAPasswordSealedForTheStoredKeyPairVerifiesAndIsSaved() {
        // Done before the storage is fetched on the next line, so that storage is created with the
        // provider already installed.
        AndroidKeyStoreProvider.install();
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        X25519PrivateKeyParameters account = new X25519PrivateKeyParameters(new SecureRandom());
        // The raw encoded public and private halves are stored under the keys that the verifier's
        // key storage reads back.
        storage.write(TermiusKeyStorage.PUBLIC_KEY, account.generatePublicKey().getEncoded());
        storage.write(TermiusKeyStorage.PRIVATE_KEY, account.getEncoded());
        TermiusKeyVerifier verifier = new TermiusKeyVerifier(new TermiusKeyStorage(storage));

        // The secret is sealed for a newly generated key, so it cannot match the stored pair and
        // must be rejected.
        String forAnotherKey = sealedFor(new X25519PrivateKeyParameters(new SecureRandom()).generatePublicKey().getEncoded());
        assertEquals(false, verifier.verifyKeyPair(forAnotherKey, CALLER));
        // The empty default means a length of 0 shows that nothing was written for the password
        // after the rejection.
        assertEquals(0, storage.read(TermiusKeyStorage.PASSWORD, new byte[0]).length);

        String forTheAccount = sealedFor(account.generatePublicKey().getEncoded());
        assertEquals(true, verifier.verifyKeyPair(forTheAccount, CALLER));
        // The saved password equals the decoded sealed bytes, not the plain secret, so the
        // verifier stores what it was given.
        assertArrayEquals(CryptoParams.KeyEncoder.decode(forTheAccount), storage.read(TermiusKeyStorage.PASSWORD, new byte[0]));
    }

    /** A secret as a team owner's key exchange seals it for that public key, encoded as the app sends keys. */
    private static String sealedFor(byte[] publicKey) {
        // A fresh owner pair on each call means the seal depends only on the recipient's public
        // key passed in; KeyPair takes the public half first, then the private half.
        X25519PrivateKeyParameters owner = new X25519PrivateKeyParameters(new SecureRandom());
        KeyPair ownerKeys = new KeyPair(owner.generatePublicKey().getEncoded(), owner.getEncoded());
        byte[] sealed = Crypto.Systems.ForOwner(ownerKeys, "team secret".getBytes(StandardCharsets.UTF_8)).exchangeSecret(publicKey);
        // Encoded with the same encoder whose decode the test applies when it compares the saved
        // password.
        return CryptoParams.KeyEncoder.encode(sealed);
    }
}
