/*
 * Tests the app-lock migrations. AppLockMigrationRunner applies its migration once and records
 * preferences_version. AppLockMigration moves lock settings from the main key repository into the
 * lock storage, writing each value as text. Keys in lock storage are hex strings, while the main
 * repository is keyed by the text those hex bytes form, which mainKey builds.
 */
package com.server.auditor.ssh.client.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.crypto.HexCodec;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;
import com.server.auditor.ssh.client.keystorage.PlainKeyValueStorage;
import com.server.auditor.ssh.client.pincode.PinCodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppLockMigrationTest {

    private KeyValueRepository main;
    private KeyValueStorage lockStorage;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        main = new TermiusKeyStorageFactory().createKeyStorageRepository(context);
        lockStorage = new PlainKeyValueStorage(new AppLockRepositoryFactory().createAppLockRepository(context));
    }

    private String read(String key) {
        // Missing keys read as an empty string because the default is an empty byte array.
        return new String(lockStorage.read(key, new byte[0]), StandardCharsets.UTF_8);
    }

    /** The main repository's key for a hex key, built as the migration builds it. */
    private static String mainKey(String hex) {
        return new String(HexCodec.hexStringToByteArray(hex), StandardCharsets.UTF_8);
    }

    @Test
    public void runnerAppliesEachMigrationOnce() {
        // A fresh run writes "0" to both lock-time keys and sets preferences_version to 1.
        new AppLockMigrationRunner(null, lockStorage).runMigrations();
        assertEquals("0", read("locked_time_key"));
        assertEquals("0", read("lock_time_multiplier_key"));
        assertEquals(1, lockStorage.getRepository().getInt("preferences_version", 0));

        lockStorage.write("locked_time_key", "9".getBytes(StandardCharsets.UTF_8));
        new AppLockMigrationRunner(null, lockStorage).runMigrations();
        // The second run leaves the value written in between alone, since the stored version is
        // already 1.
        assertEquals("9", read("locked_time_key"));
    }

    @Test
    public void lockSettingsMoveIntoTheLockStorage() {
        // A long, a string and two booleans; commit() writes synchronously, so the migration below
        // sees them.
        main.edit().putLong(mainKey("6170705F756E6C6F636B5F74696D65"), 1234L)
                .putString(mainKey("70696E5F636F64655F74696D65"), "10")
                .putBoolean(mainKey("6170705F6C6F636B6564"), true)
                .putBoolean(mainKey("7573655F746F7563685F6964"), false).commit();
        lockStorage.write("70696E5F73637265656E5F696E74656E745F636F6465", "pin".getBytes(StandardCharsets.UTF_8));

        new AppLockMigration().migrate(null, lockStorage, main);

        // The long comes back as its decimal text and a boolean as PinCodeUtils.encodeFlag of its
        // value and key. An entry already in lock storage is kept. A lock pattern that was never
        // set gets the hex of "disabled_lock_pattern". Moved keys are gone from the main
        // repository.
        assertEquals("1234", read("6170705F756E6C6F636B5F74696D65"));
        assertEquals("10", read("70696E5F636F64655F74696D65"));
        assertEquals(PinCodeUtils.encodeFlag(true, "6170705F6C6F636B6564"), read("6170705F6C6F636B6564"));
        assertEquals("pin", read("70696E5F73637265656E5F696E74656E745F636F6465"));
        assertEquals(HexCodec.stringToHex("disabled_lock_pattern"), read("70696E5F73637265656E5F6C6F636B5F636F6465"));
        assertFalse(main.contains(mainKey("6170705F756E6C6F636B5F74696D65")));
        assertFalse(main.contains(mainKey("6170705F6C6F636B6564")));
    }

    @Test
    public void lockTime21IsResetAndDisablesBothMethods() {
        main.edit().putString(mainKey("70696E5F636F64655F74696D65"), "21")
                .putBoolean(mainKey("7573655F746F7563685F6964"), true).commit();

        new AppLockMigration().migrate(null, lockStorage, main);

        // A stored "21" comes back as "5", and the pin entry becomes the SHA-256 of
        // "disabled_pin_code". The boolean stored as true is written as false.
        assertEquals("5", read("70696E5F636F64655F74696D65"));
        assertEquals(HexCodec.getSHA256("disabled_pin_code"), read("70696E5F73637265656E5F696E74656E745F636F6465"));
        assertTrue(PinCodeUtils.encodeFlag(false, "7573655F746F7563685F6964").equals(read("7573655F746F7563685F6964")));
    }
}
