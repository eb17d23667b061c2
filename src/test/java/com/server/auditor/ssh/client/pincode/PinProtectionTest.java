/*
 * Unit tests of PIN storage and input rules, run over a PlainKeyValueStorage backed by a private
 * shared-preferences file. Each test calls load before typing, because input is checked against
 * the stored PIN. To prove persistence, a test saves the PIN and then loads a second protection
 * object over the same storage. The other tests probe which inputs are refused: a delete on empty
 * input, a negative digit, and a digit past the PIN's length.
 */
package com.server.auditor.ssh.client.pincode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.server.auditor.ssh.client.app.SharedPreferencesRepository;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;
import com.server.auditor.ssh.client.keystorage.PlainKeyValueStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinProtectionTest {

    private KeyValueStorage storage;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so the preferences file starts empty.
        storage = new PlainKeyValueStorage(new SharedPreferencesRepository(context.getSharedPreferences("lock", Context.MODE_PRIVATE)));
    }

    /**
     * Asserts that every digit is accepted, so a refused digit fails the test at that point rather
     * than later.
     */
    private static void type(PinProtectionBase protection, int... digits) {
        for (int digit : digits) {
            assertTrue(protection.appendDigit(digit));
        }
    }

    @Test
    public void savedPinMatchesTheRightDigitsOnly() {
        FourDigitPinProtection protection = new FourDigitPinProtection(storage);
        protection.load();
        type(protection, 1, 2, 3, 4);
        // The typed digits are committed before savePin writes them.
        protection.commitInput();
        protection.savePin();

        // A new instance over the same storage shows the PIN was read from storage, not kept in
        // memory.
        FourDigitPinProtection reloaded = new FourDigitPinProtection(storage);
        reloaded.load();
        assertTrue(reloaded.getPinSet());
        type(reloaded, 1, 2, 3, 4);
        assertTrue(reloaded.isInputMatching());
        // Clearing empties the input, so the next four digits fit the four-digit limit.
        reloaded.clearInput();
        type(reloaded, 4, 3, 2, 1);
        assertFalse(reloaded.isInputMatching());
    }

    @Test
    public void fullInputNegativeDigitAndEmptyDeleteAreRefused() {
        SixDigitPinProtection protection = new SixDigitPinProtection(storage);
        protection.load();
        // Deleting from empty input returns false, as does appending -1.
        assertFalse(protection.deleteDigit());
        assertFalse(protection.appendDigit(-1));
        type(protection, 1, 2, 3, 4, 5, 6);
        assertTrue(protection.isPinComplete());
        // After six digits the PIN is complete and a seventh is refused.
        assertFalse(protection.appendDigit(7));
    }

    @Test
    public void disabledPinIsStoredAsTheEmptySentinel() {
        FourDigitPinProtection protection = new FourDigitPinProtection(storage);
        protection.load();
        // Fresh storage holds the default PIN.
        assertFalse(protection.isNotDefaultPin());
        // Saving after resetToEmpty stores the empty value; a reload reports it as empty and as no
        // PIN set.
        protection.resetToEmpty();
        protection.savePin();

        FourDigitPinProtection reloaded = new FourDigitPinProtection(storage);
        reloaded.load();
        assertTrue(reloaded.isPinEmpty());
        assertFalse(reloaded.getPinSet());
    }
}
