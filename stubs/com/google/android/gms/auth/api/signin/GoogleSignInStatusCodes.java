// Stands in for Google Sign-In's status codes: their names.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    private GoogleSignInStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case 12500:
                return "SIGN_IN_FAILED";
            case 12501:
                return "SIGN_IN_CANCELLED";
            case 12502:
                return "SIGN_IN_CURRENTLY_IN_PROGRESS";
            default:
                return "UNKNOWN_STATUS_CODE " + statusCode;
        }
    }
}
