// Stand-in for the maker's terminal library key type (com.crystalnix.terminal.transport.ssh.keys.KeysType).
package com.crystalnix.terminal.transport.ssh.keys;

public enum KeysType {
    RSA, DSA, ECDSA, ED25519
}
