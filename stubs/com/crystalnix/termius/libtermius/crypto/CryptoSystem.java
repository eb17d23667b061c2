// Stands in for the maker's libtermius crypto library: sealing a secret for a public key and opening it with the key pair, over X25519 (BouncyCastle), SHA-256 and AES-GCM; errors are kept as a code, as the library reports them.
package com.crystalnix.termius.libtermius.crypto;

import org.bouncycastle.crypto.agreement.X25519Agreement;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A sealed secret is the sender's public key (32 bytes), a nonce (12 bytes) and the secret under
 * AES-256-GCM, keyed with SHA-256 of the X25519 agreement and both public keys.
 */
public final class CryptoSystem {

    public static final int OK = 0;
    public static final int INVALID_KEY_PAIR = 1;
    public static final int INVALID_INPUT = 2;
    public static final int DECRYPTION_FAILED = 3;
    public static final int NO_SECRET = 4;
    public static final int DISPOSED = 5;

    private static final int KEY_SIZE = 32;
    private static final int NONCE_SIZE = 12;

    private X25519PrivateKeyParameters privateKey;
    private byte[] publicKey;
    private byte[] secret;
    private int lastError;

    CryptoSystem(KeyPair keyPair, byte[] secret) {
        this.secret = secret == null ? null : secret.clone();
        try {
            privateKey = new X25519PrivateKeyParameters(keyPair.getPrivateKey(), 0);
            publicKey = privateKey.generatePublicKey().getEncoded();
            if (!Arrays.equals(publicKey, keyPair.getPublicKey())) {
                lastError = INVALID_KEY_PAIR;
            }
        } catch (RuntimeException e) {
            lastError = INVALID_KEY_PAIR;
        }
    }

    public int getLastError() {
        return lastError;
    }

    /**
     * The last error; the keys and the secret are wiped and the system answers no more calls.
     */
    public int getLastErrorAndDispose() {
        int error = lastError;
        if (secret != null) {
            Arrays.fill(secret, (byte) 0);
        }
        secret = null;
        privateKey = null;
        lastError = DISPOSED;
        return error;
    }

    /**
     * The owner's secret sealed for the other key pair's public key; null (with the error kept)
     * when it cannot be.
     */
    public byte[] exchangeSecret(byte[] peerPublicKey) {
        if (!usable()) {
            return null;
        }
        if (secret == null) {
            lastError = NO_SECRET;
            return null;
        }
        try {
            byte[] nonce = new byte[NONCE_SIZE];
            new SecureRandom().nextBytes(nonce);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key(peerPublicKey, publicKey, peerPublicKey), nonce).doFinal(secret);
            byte[] result = new byte[KEY_SIZE + NONCE_SIZE + sealed.length];
            System.arraycopy(publicKey, 0, result, 0, KEY_SIZE);
            System.arraycopy(nonce, 0, result, KEY_SIZE, NONCE_SIZE);
            System.arraycopy(sealed, 0, result, KEY_SIZE + NONCE_SIZE, sealed.length);
            return result;
        } catch (RuntimeException | GeneralSecurityException e) {
            lastError = INVALID_INPUT;
            return null;
        }
    }

    /**
     * Opens what was sealed for this key pair; null (with the error kept) when it was sealed for
     * another key or changed.
     */
    public byte[] decrypt(byte[] data) {
        if (!usable()) {
            return null;
        }
        if (data == null || data.length <= KEY_SIZE + NONCE_SIZE) {
            lastError = INVALID_INPUT;
            return null;
        }
        byte[] senderKey = Arrays.copyOfRange(data, 0, KEY_SIZE);
        byte[] nonce = Arrays.copyOfRange(data, KEY_SIZE, KEY_SIZE + NONCE_SIZE);
        try {
            return cipher(Cipher.DECRYPT_MODE, key(senderKey, senderKey, publicKey), nonce)
                    .doFinal(data, KEY_SIZE + NONCE_SIZE, data.length - KEY_SIZE - NONCE_SIZE);
        } catch (RuntimeException | GeneralSecurityException e) {
            lastError = DECRYPTION_FAILED;
            return null;
        }
    }

    private boolean usable() {
        return lastError == OK && privateKey != null;
    }

    private byte[] key(byte[] otherPublicKey, byte[] senderKey, byte[] recipientKey) throws GeneralSecurityException {
        X25519Agreement agreement = new X25519Agreement();
        agreement.init(privateKey);
        byte[] shared = new byte[agreement.getAgreementSize()];
        agreement.calculateAgreement(new X25519PublicKeyParameters(otherPublicKey, 0), shared, 0);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(shared);
        digest.update(senderKey);
        digest.update(recipientKey);
        return digest.digest();
    }

    private static Cipher cipher(int mode, byte[] key, byte[] nonce) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        return cipher;
    }
}
