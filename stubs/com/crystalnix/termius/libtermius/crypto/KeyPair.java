// Stands in for the maker's libtermius crypto library: a key pair as raw bytes (X25519, 32 bytes each).
package com.crystalnix.termius.libtermius.crypto;

public final class KeyPair {

    private final byte[] publicKey;
    private final byte[] privateKey;

    public KeyPair(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /** A new random key pair. */
    public static KeyPair generate() {
        org.bouncycastle.crypto.params.X25519PrivateKeyParameters key =
                new org.bouncycastle.crypto.params.X25519PrivateKeyParameters(new java.security.SecureRandom());
        return new KeyPair(key.generatePublicKey().getEncoded(), key.getEncoded());
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }
}
