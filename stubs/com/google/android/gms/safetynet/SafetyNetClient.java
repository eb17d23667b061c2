// Stands in for Google Play services' SafetyNetClient: verifyWithRecaptcha answers a random token made on the device
// (an empty one, as the service sometimes answers, while a test asks for that).
package com.google.android.gms.safetynet;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class SafetyNetClient {

    /** Set by a test: the answers carry an empty token. */
    public static volatile boolean answerEmptyToken;

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        byte[] token = new byte[32];
        new SecureRandom().nextBytes(token);
        return Task.forResult(new SafetyNetApi.RecaptchaTokenResponse(
                answerEmptyToken ? "" : Base64.encodeToString(token, Base64.NO_WRAP | Base64.URL_SAFE)));
    }
}
