// Stands in for Google Sign-In's account chooser: the e-mail the user picks comes back as "authAccount"; a cancel, or a
// second chooser while one shows, comes back with its status code (12501 cancelled, 12502 in progress).
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import standin.identity.IdentityPicker;

public class SignInHubActivity extends IdentityPicker {

    @Override
    protected void onPicked(String email) {
        setResult(RESULT_OK, new Intent().putExtra("authAccount", email));
    }

    @Override
    protected void onCancelled(boolean alreadyShowing) {
        setResult(RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", alreadyShowing ? 12502 : 12501));
    }
}
