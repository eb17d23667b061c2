/*
 * Holds the values the new-encryption flow keeps between steps: an encoded password, a code, a
 * password-strength flag and a cooldown timestamp. The field annotations fix the JSON names that
 * Gson reads and writes. The constructor that takes a bitmask fills in defaults for unset
 * arguments, and the no-argument constructor uses it to build an all-default instance. equals and
 * hashCode compare the password by array contents, not by reference.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StateData {
    @SerializedName("code")
    private String code;
    /**
     * Stored in JSON under "password", not under the Java field name.
     */
    @SerializedName("password")
    private byte[] encodedPassword;
    @SerializedName("passwordIsStrengthEnough")
    private boolean passwordIsStrengthEnough;
    /**
     * Read only by equals, hashCode, toString and Gson in this class; it has no getter or setter.
     */
    @SerializedName("resendCoolDownUntil")
    private long resendCoolDownUntil;

    /**
     * Stores the array reference as given; a caller that later changes the array also changes this
     * state.
     */
    public StateData(byte[] encodedPassword, String code, boolean passwordIsStrengthEnough, long resendCoolDownUntil) {
        this.encodedPassword = encodedPassword;
        this.code = code;
        this.passwordIsStrengthEnough = passwordIsStrengthEnough;
        this.resendCoolDownUntil = resendCoolDownUntil;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object and in
     * its equals and hashCode.
     */
    public final byte[] getEncodedPassword() {
        return this.encodedPassword;
    }

    public final void setEncodedPassword(byte[] encodedPassword) {
        this.encodedPassword = encodedPassword;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final boolean getPasswordIsStrengthEnough() {
        return this.passwordIsStrengthEnough;
    }

    public final void setPasswordIsStrengthEnough(boolean passwordIsStrengthEnough) {
        this.passwordIsStrengthEnough = passwordIsStrengthEnough;
    }

    /** Each set bit of defaultsMask replaces the matching argument with its default value. */
    public StateData(byte[] encodedPassword, String code, boolean passwordIsStrengthEnough, long resendCoolDownUntil, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4 and 8 select encodedPassword, code, passwordIsStrengthEnough and
        // resendCoolDownUntil. For example, mask 2 keeps the given password, flag and timestamp
        // but sets code to "", while mask 15 sets all four defaults.
        this((defaultsMask & 1) != 0 ? new byte[0] : encodedPassword, (defaultsMask & 2) != 0 ? "" : code, (defaultsMask & 4) != 0 ? false : passwordIsStrengthEnough, (defaultsMask & 8) != 0 ? 0L : resendCoolDownUntil);
    }

    public StateData() {
        // Mask 15 sets every bit, so the null arguments are discarded and the result has an empty
        // byte array, an empty code, false and 0.
        this((byte[]) null, (String) null, false, 0L, 15, (DefaultConstructorMarker) null);
    }

    @Override
    public int hashCode() {
        // Calls code.hashCode() directly, so hashing needs a non-null code. For the default
        // instance: Arrays.hashCode(new byte[0]) is 1, so (1*31 + 0)*31 = 961, then (961 + 0)*31 +
        // 0 = 29791.
        int hashCode = ((Arrays.hashCode(this.encodedPassword) * 31) + this.code.hashCode()) * 31;
        return ((hashCode + (this.passwordIsStrengthEnough ? 1 : 0)) * 31) + Long.hashCode(this.resendCoolDownUntil);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Uses instanceof, which is enough here because the class is final.
        if (!(other instanceof StateData)) {
            return false;
        }
        StateData stateData = (StateData) other;
        // Arrays.equals compares contents, so two separate arrays holding the same bytes count as
        // equal; a null array equals only another null.
        if (!Arrays.equals(this.encodedPassword, stateData.encodedPassword)) {
            return false;
        }
        if (!Objects.equals(this.code, stateData.code)) {
            return false;
        }
        if (this.passwordIsStrengthEnough != stateData.passwordIsStrengthEnough) {
            return false;
        }
        return this.resendCoolDownUntil == stateData.resendCoolDownUntil;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the byte values one by one rather than an array identity.
        return "StateData(encodedPassword=" + Arrays.toString(this.encodedPassword) + ", code=" + this.code + ", passwordIsStrengthEnough=" + this.passwordIsStrengthEnough + ", resendCoolDownUntil=" + this.resendCoolDownUntil + ')';
    }
}
