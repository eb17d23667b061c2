/*
 * Moves app-lock settings from the main key-value repository into the encrypted storage and
 * normalises the pin code and lock pattern entries. It first ensures at most one of the two unlock
 * methods stays set by writing a disabled marker into the other. It then copies the unlock time,
 * lock flag, touch-id flag and lock-time setting across, encoding both flags through
 * PinCodeUtils.encodeFlag. A stored lock-time of "21" is replaced by "5" and disables every unlock
 * method. Finally the migrated keys are removed from the main repository in one editor batch.
 */
package com.server.auditor.ssh.client.applock;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.crypto.HexCodec;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;
import com.server.auditor.ssh.client.pincode.PinCodeUtils;

import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.Arrays;

import kotlin.text.Charsets;

public final class AppLockMigration implements KeyStoreMigration {
    @Override
    public void migrate(KeyStore keyStore, KeyValueStorage encryptedKeyValueStorage, KeyValueRepository mainKeyValueRepository) {
        // Both disabled markers are derived from fixed strings, so every run writes identical
        // values.
        String PIN_CODE_EMPTY_VALUE = HexCodec.getSHA256("disabled_pin_code");
        String LOCK_PATTERN_EMPTY_VALUE = HexCodec.stringToHex("disabled_lock_pattern");
        Charset charset = Charsets.UTF_8;
        String pinCodeHex = "70696E5F73637265656E5F696E74656E745F636F6465";
        String lockPatternHex = "70696E5F73637265656E5F6C6F636B5F636F6465";
        // The empty default lets the Arrays.equals checks below tell a stored value from a missing
        // one.
        byte[] encodedPinCode = encryptedKeyValueStorage.read(pinCodeHex, "".getBytes(charset));
        byte[] encodedPinLock = encryptedKeyValueStorage.read(lockPatternHex, "".getBytes(charset));

        // The lock pattern is kept over the pin code; a method that is not kept gets its disabled marker
        check: {
            if (!Arrays.equals(encodedPinCode, "".getBytes(charset))) {
                if (Arrays.equals(encodedPinLock, "".getBytes(charset))) {
                    byte[] bytes = LOCK_PATTERN_EMPTY_VALUE.getBytes(charset);
                    encryptedKeyValueStorage.write(lockPatternHex, bytes);
                    // Leaving the labelled block skips the branch below, so the stored pin code is
                    // kept as it is.
                    break check;
                }
            }

            // Reached when the pin is empty or both are set. Pattern only or both set: the pin
            // gets its marker. Neither set: both get markers. Pin only: handled above, and the
            // pattern gets its marker.
            if (!Arrays.equals(encodedPinLock, "".getBytes(charset))) {
                byte[] bytes = PIN_CODE_EMPTY_VALUE.getBytes(charset);
                encryptedKeyValueStorage.write(pinCodeHex, bytes);
            } else {
                byte[] pinCodeBytes = PIN_CODE_EMPTY_VALUE.getBytes(charset);
                encryptedKeyValueStorage.write(pinCodeHex, pinCodeBytes);
                pinCodeBytes = LOCK_PATTERN_EMPTY_VALUE.getBytes(charset);
                encryptedKeyValueStorage.write(lockPatternHex, pinCodeBytes);
            }
        }

        byte[] timeCodeKeyByte = HexCodec.hexStringToByteArray("6170705F756E6C6F636B5F74696D65");
        String unLockTimeKey = new String(timeCodeKeyByte, charset);
        // These defaults apply when the main repository never held the value: unlock time 0, lock
        // time "5", and both flags false.
        long unlockTime = mainKeyValueRepository.getLong(unLockTimeKey, 0L);
        timeCodeKeyByte = HexCodec.hexStringToByteArray("70696E5F636F64655F74696D65");
        String appLockTimeKey = new String(timeCodeKeyByte, charset);
        String value = mainKeyValueRepository.getString(appLockTimeKey, "5");
        // getString can still return null, so "5" is applied again here.
        String appLockTime = value != null ? value : "5";
        timeCodeKeyByte = HexCodec.hexStringToByteArray("6170705F6C6F636B6564");
        String lockedKey = new String(timeCodeKeyByte, charset);
        boolean appLocked = mainKeyValueRepository.getBoolean(lockedKey, false);
        timeCodeKeyByte = HexCodec.hexStringToByteArray("7573655F746F7563685F6964");
        String useTouchIdKey = new String(timeCodeKeyByte, charset);
        boolean usTouchId = mainKeyValueRepository.getBoolean(useTouchIdKey, false);

        // Stored as decimal text, so an unlock time of 1500 is written as "1500".
        byte[] unlockTimeBytes = String.valueOf(unlockTime).getBytes(charset);
        encryptedKeyValueStorage.write("6170705F756E6C6F636B5F74696D65", unlockTimeBytes);
        // encodeFlag receives the same key that its result is written under.
        byte[] bytes = PinCodeUtils.encodeFlag(appLocked, "6170705F6C6F636B6564").getBytes(charset);
        encryptedKeyValueStorage.write("6170705F6C6F636B6564", bytes);
        bytes = PinCodeUtils.encodeFlag(usTouchId, "7573655F746F7563685F6964").getBytes(charset);
        encryptedKeyValueStorage.write("7573655F746F7563685F6964", bytes);
        // This runs after the flag writes, so its touch-id write of false overrides the copied
        // value. The pin code and lock pattern also get their disabled markers whatever was kept
        // above.
        if ("21".equals(appLockTime)) {
            appLockTime = "5";
            bytes = PIN_CODE_EMPTY_VALUE.getBytes(charset);
            encryptedKeyValueStorage.write(pinCodeHex, bytes);
            bytes = LOCK_PATTERN_EMPTY_VALUE.getBytes(charset);
            encryptedKeyValueStorage.write(lockPatternHex, bytes);
            bytes = PinCodeUtils.encodeFlag(false, "7573655F746F7563685F6964").getBytes(charset);
            encryptedKeyValueStorage.write("7573655F746F7563685F6964", bytes);
        }
        // Writes the lock time, which may have just been reset to "5".
        bytes = appLockTime.getBytes(charset);
        encryptedKeyValueStorage.write("70696E5F636F64655F74696D65", bytes);

        // The migrated values no longer live in the main repository
        SharedPreferences.Editor editor = mainKeyValueRepository.edit();
        timeCodeKeyByte = HexCodec.hexStringToByteArray("6170705F756E6C6F636B5F74696D65");
        editor.remove(new String(timeCodeKeyByte, charset));
        timeCodeKeyByte = HexCodec.hexStringToByteArray("70696E5F636F64655F74696D65");
        editor.remove(new String(timeCodeKeyByte, charset));
        timeCodeKeyByte = HexCodec.hexStringToByteArray("7573655F746F7563685F6964");
        editor.remove(new String(timeCodeKeyByte, charset));
        // This key and the next one are removed without being copied, since nothing above reads
        // them.
        timeCodeKeyByte = HexCodec.hexStringToByteArray("7573655F70696E5F636F6465");
        editor.remove(new String(timeCodeKeyByte, charset));
        timeCodeKeyByte = HexCodec.hexStringToByteArray("7573655F6C6F636B5F7061747465726E");
        editor.remove(new String(timeCodeKeyByte, charset));
        timeCodeKeyByte = HexCodec.hexStringToByteArray("6170705F6C6F636B6564");
        editor.remove(new String(timeCodeKeyByte, charset));
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
