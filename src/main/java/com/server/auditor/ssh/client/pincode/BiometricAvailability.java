/*
 * Reports whether the app holds the fingerprint or biometric permission, checking each one only at
 * or above its minimum API level, so callers can decide whether to offer biometric unlock.
 */
package com.server.auditor.ssh.client.pincode;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.app.TermiusApplication;

public final class BiometricAvailability {

    /**
     * This is the API level passed in by the caller, not one read from the device, and both
     * permission checks compare against it.
     */
    private final int sdkInt;

    public BiometricAvailability(int i) {
        this.sdkInt = i;
    }

    private final boolean hasBiometricPermission() {
        // USE_BIOMETRIC is checked only from API 28 and USE_FINGERPRINT from API 23; a result of 0
        // is PackageManager.PERMISSION_GRANTED.
        return this.sdkInt >= 28 && ContextCompat.checkSelfPermission(TermiusApplication.getAppContext(), "android.permission.USE_BIOMETRIC") == 0;
    }

    private final boolean hasFingerprintPermission() {
        return this.sdkInt >= 23 && ContextCompat.checkSelfPermission(TermiusApplication.getAppContext(), "android.permission.USE_FINGERPRINT") == 0;
    }

    public final boolean isAvailable() {
        return hasFingerprintPermission() | hasBiometricPermission();
    }
}
