// Stands in for Google Play services' SafetyNet reCAPTCHA: the check passes at once with a token made on the device.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
