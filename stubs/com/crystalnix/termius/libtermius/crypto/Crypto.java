// Stands in for the maker's libtermius crypto library: makes the crypto systems over a key pair (BouncyCastle's X25519 under it).
package com.crystalnix.termius.libtermius.crypto;

public final class Crypto {

    private Crypto() {
    }

    public static final class Systems {

        private Systems() {
        }

        /**
         * A system that opens what was sealed for the key pair's public key.
         */
        public static CryptoSystem FromKeyPair(KeyPair keyPair) {
            return new CryptoSystem(keyPair, null);
        }

        /**
         * The owner's system: it also seals the owner's secret for another key pair's public key.
         */
        public static CryptoSystem ForOwner(KeyPair keyPair, byte[] ownerSecret) {
            return new CryptoSystem(keyPair, ownerSecret);
        }
    }
}
