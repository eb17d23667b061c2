// Stands in for Google Play services' SafetyNetClient: verifyWithRecaptcha answers a random token made on the device.
package com.google.android.gms.safetynet;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class SafetyNetClient {

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        byte[] token = new byte[32];
        new SecureRandom().nextBytes(token);
        return Task.forResult(new SafetyNetApi.RecaptchaTokenResponse(
                Base64.encodeToString(token, Base64.NO_WRAP | Base64.URL_SAFE)));
    }
}
