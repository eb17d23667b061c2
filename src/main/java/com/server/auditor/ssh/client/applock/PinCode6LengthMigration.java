package com.server.auditor.ssh.client.applock;

import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.crypto.HexCodec;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

import java.nio.charset.Charset;
import java.security.KeyStore;

import kotlin.text.Charsets;

public final class PinCode6LengthMigration implements KeyStoreMigration {
    @Override
    public void migrate(KeyStore keyStore, KeyValueStorage encryptedKeyValueStorage, KeyValueRepository mainKeyValueRepository) {
        String pinCode6EmptyValue = HexCodec.getSHA256("disabled_pin_code_6_length");

        Charset charset = Charsets.UTF_8;
        byte[] bytes = pinCode6EmptyValue.getBytes(charset);
        // The value is the UTF-8 bytes of the marker's SHA-256 hex, the form SixDigitPinProtection reads as disabled.
        encryptedKeyValueStorage.write("365F6C656E6774685F70696E5F636F6465", bytes);
    }
}
