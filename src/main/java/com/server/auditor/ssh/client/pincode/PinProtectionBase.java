/*
 * Keeps the state of a fixed-length numeric PIN. Typed digits collect in a StringBuilder,
 * commitInput hashes them into the current PIN value, and savePin writes that value to the
 * KeyValueStorage under the subclass's key. load must run before any comparison, because it fills
 * in the default and empty markers and reads the stored PIN, falling back to the default. A PIN
 * equal to the empty marker counts as not set.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.crypto.HexCodec;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

import java.util.Arrays;

public abstract class PinProtectionBase implements LockContract.PinPresenter {

    private final KeyValueStorage keyValueStorage;

    /**
     * Holds the raw typed digits. Only their hash reaches pin or storage.
     */
    private final StringBuilder pinBuilder;

    private byte[] defaultPin;

    private byte[] emptyPin;

    /**
     * The current PIN: the UTF-8 bytes of a SHA-256 string, or the default or empty marker, and
     * null until load runs.
     */
    private byte[] pin;

    private boolean pinSet;

    private boolean confirming;

    private boolean verified;

    public PinProtectionBase(KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
        this.pinBuilder = new StringBuilder();
    }

    public abstract byte[] getDefaultPin();

    public abstract byte[] getEmptyPin();

    public abstract String getStorageKey();

    @Override
    public void setConfirming(boolean confirming) {
        this.confirming = confirming;
    }

    @Override
    public void savePin() {
        this.keyValueStorage.write(getStorageKey(), this.pin);
    }

    @Override
    public boolean isNotDefaultPin() {
        // Before load, both values are null and Arrays.equals returns true, so this reports false.
        return !Arrays.equals(this.pin, this.defaultPin);
    }

    @Override
    public boolean isPinComplete() {
        return this.pinBuilder.length() == getPinLength();
    }

    @Override
    public void setPinSet(boolean pinSet) {
        this.pinSet = pinSet;
    }

    @Override
    public void commitInput() {
        // For example, typing "1234" and committing puts the bytes of that string's SHA-256 into
        // pin without saving it. Clearing the buffer lets the next entry start from nothing.
        byte[] bytes = HexCodec.getSHA256(this.pinBuilder.toString()).getBytes(kotlin.text.Charsets.UTF_8);
        this.pin = bytes;
        kotlin.text.StringsKt.clear(this.pinBuilder);
    }

    @Override
    public int getInputLength() {
        return this.pinBuilder.length();
    }

    @Override
    public boolean appendDigit(int digit) {
        // With length 4 and "1234" already typed, a fifth digit is rejected and the buffer stays
        // the same.
        if (digit < 0 || this.pinBuilder.length() >= getPinLength()) {
            return false;
        }
        this.pinBuilder.append(String.valueOf(digit));
        return true;
    }

    @Override
    public boolean getVerified() {
        return this.verified;
    }

    @Override
    public boolean deleteDigit() {
        boolean hasInput = false;
        if (this.pinBuilder.length() > 0) {
            hasInput = true;
        }
        if (!hasInput) {
            return false;
        }
        this.pinBuilder.deleteCharAt(this.pinBuilder.length() - 1);
        return true;
    }

    @Override
    public boolean isInputMatching() {
        // Hashes the buffer the same way commitInput does but leaves it intact, so a repeat entry
        // can be checked against the committed one.
        byte[] bytes = HexCodec.getSHA256(this.pinBuilder.toString()).getBytes(kotlin.text.Charsets.UTF_8);
        return Arrays.equals(bytes, this.pin);
    }

    @Override
    public boolean isPinEmpty() {
        return Arrays.equals(this.pin, this.emptyPin);
    }

    @Override
    public void clearInput() {
        kotlin.text.StringsKt.clear(this.pinBuilder);
    }

    @Override
    public void resetToEmpty() {
        // This changes only the value in memory; savePin is still needed to store it.
        this.pin = this.emptyPin;
    }

    @Override
    public boolean getPinSet() {
        return this.pinSet;
    }

    @Override
    public boolean getConfirming() {
        return this.confirming;
    }

    public void load() {
        this.defaultPin = getDefaultPin();
        this.emptyPin = getEmptyPin();
        KeyValueStorage keyValueStorage = this.keyValueStorage;
        String storageKey = getStorageKey();
        // pinSet comes from comparing the value read here with the empty marker, and the
        // confirming and verified flags always restart as false.
        byte[] read = keyValueStorage.read(storageKey, this.defaultPin);
        this.pin = read;
        setPinSet(!Arrays.equals(read, this.emptyPin));
        setConfirming(false);
        setVerified(false);
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
